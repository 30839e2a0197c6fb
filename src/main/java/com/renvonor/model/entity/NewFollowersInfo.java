package com.renvonor.model.entity;

/**
 * Entry of the followers ranking: a user and the number of new followers.
 */
public class NewFollowersInfo extends BaseBean {
    private Integer id;
    private String nickname;
    private String headimg;
    private int followers;

    public Integer getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getFollowers() {
        return followers;
    }
}
