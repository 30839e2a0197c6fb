package com.renvonor.model.entity;

import java.io.Serializable;

/**
 * Base of the entities that the server sends as JSON (read with Gson). Serializable, so
 * that an entity can travel in an Intent or a Bundle.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
