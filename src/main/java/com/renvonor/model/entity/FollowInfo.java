package com.renvonor.model.entity;

import java.util.List;

/**
 * Reply of um/queryconcern: followed holds only the ids the user follows (queryType -1),
 * users the rooms or users asked for.
 */
public class FollowInfo<T> extends BaseBean {
    private List<Integer> followed;
    private T users;

    public List<Integer> getFollowed() {
        return followed;
    }

    public void setFollowed(List<Integer> followed) {
        this.followed = followed;
    }

    public T getUsers() {
        return users;
    }

    public void setUsers(T users) {
        this.users = users;
    }
}
