package com.renvonor.model.entity;

import java.util.List;

/**
 * A ranking: rank holds its entries in order.
 */
public class RankLabelInfo<T> extends BaseBean {
    private List<T> rank;

    public List<T> getRank() {
        return rank;
    }
}
