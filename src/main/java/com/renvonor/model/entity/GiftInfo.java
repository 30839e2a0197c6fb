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

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
