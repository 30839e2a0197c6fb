package com.renvonor.model.entity;

/**
 * Gift that can be sent in a room; price is per gift.
 */
public class GiftInfo extends BaseBean {
    private Integer id;
    private String name;
    private String img;
    private int price;

    public Integer getId() {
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
}
