package com.renvonor.model.entity;

/**
 * VIP of the store; price is per month.
 */
public class VipInfo extends BaseBean {
    private int id;
    private int level;
    private int price;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getPrice() {
        return price;
    }
}
