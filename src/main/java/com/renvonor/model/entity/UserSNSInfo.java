package com.renvonor.model.entity;

/**
 * Social network bound to a user (type is one of Constant.SNS_TYPE_*).
 */
public class UserSNSInfo extends BaseBean {
    private Integer userId;
    private Integer type;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
