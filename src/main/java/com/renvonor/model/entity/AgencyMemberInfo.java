package com.renvonor.model.entity;

/**
 * Member row of an agency; the member is the user.
 */
public class AgencyMemberInfo extends BaseBean {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
