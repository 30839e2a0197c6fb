package com.renvonor.model.entity;

/**
 * Car (座驾) item of the store, or owned by a user. validityDay < 0 means lifetime.
 */
public class CarInfo extends BaseBean {
    private int id;
    private String name;
    private String img;
    private int price;// 单价(每月)
    private int validityDay;// 剩余天数, 小于0表示永久

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getPrice() {
        return price;
    }

    public int getValidityDay() {
        return validityDay;
    }
}
