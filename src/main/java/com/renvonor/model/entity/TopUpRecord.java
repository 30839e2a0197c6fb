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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
