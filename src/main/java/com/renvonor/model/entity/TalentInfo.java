package com.renvonor.model.entity;

/**
 * Talent application of a user: status 0 waiting, 1 approved.
 */
public class TalentInfo extends BaseBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
