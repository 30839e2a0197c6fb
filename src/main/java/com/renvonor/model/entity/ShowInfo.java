package com.renvonor.model.entity;

/**
 * Entry of the show list (common/queryshow).
 */
public class ShowInfo extends BaseBean {
}
