package com.renvonor.model.entity;

/**
 * VIP a user owns: name is the VIP level, validityDay the days left (< 0 lifetime).
 */
public class UserVIPInfo extends BaseBean {
    private int name;
    private int price;
    private int validityDay;

    public int getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getValidityDay() {
        return validityDay;
    }
}
