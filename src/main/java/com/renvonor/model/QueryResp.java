package com.renvonor.model;

/**
 * Reply of a query: the record is usually a list, or a wrapper such as FollowInfo or RankLabelInfo.
 */
public class QueryResp<T> extends BaseResp {
    private T record;

    public T getRecord() {
        return record;
    }
}
