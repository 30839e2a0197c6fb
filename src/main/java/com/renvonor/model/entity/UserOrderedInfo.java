package com.renvonor.model.entity;

import java.util.List;

/**
 * Items a user owns of one kind (VIP or car).
 */
public class UserOrderedInfo<T> extends BaseBean {
    private List<T> itemList;

    public List<T> getItemList() {
        return itemList;
    }
}
