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

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
