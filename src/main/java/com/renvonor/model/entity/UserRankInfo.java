package com.renvonor.model.entity;

/**
 * Online user of a room with the user's score in the room's fans ranking (built on the device).
 */
public class UserRankInfo extends BaseBean {
    private UserInfo userInfo;
    private int score;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = (int) score;
    }
}
