package com.renvonor.model.entity;

/**
 * Row of the user's bill (um/querybill): money is the coins added (top-up) or taken,
 * createtime milliseconds since the epoch.
 */
public class TopUpRecord extends BaseBean {
    private Integer id;
    private Integer billType;
    private long money;
    private String remark;
    private long createtime;

    public long getMoney() {
        return money;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreatetime() {
        return createtime;
    }
}
