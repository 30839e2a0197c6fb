package com.renvonor.model.entity;

/**
 * Record of login, register and checklogin: the logged-in user.
 */
public class LoginResult extends BaseBean {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
