package com.renvonor.model.entity;

/**
 * Task of the user: status 1 done, 2 overdue, else incomplete; receive is true once the
 * reward has been taken.
 */
public class UserTaskInfo extends BaseBean {
    private Long id;
    private String name;
    private String reward;
    private int status;
    private boolean receive;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public int getStatus() {
        return status;
    }

    public boolean getReceive() {
        return receive;
    }
}
