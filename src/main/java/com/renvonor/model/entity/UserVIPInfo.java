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

    public void setName(int name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getValidityDay() {
        return validityDay;
    }

    public void setValidityDay(int validityDay) {
        this.validityDay = validityDay;
    }
}
