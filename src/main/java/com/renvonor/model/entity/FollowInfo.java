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

    public T getUsers() {
        return users;
    }
}
