package com.renvonor.model;

/**
 * Reply that carries a single record (an object, a string or a number).
 */
public class SimpResp<T> extends BaseResp {
    private T record;

    public T getRecord() {
        return record;
    }
}
