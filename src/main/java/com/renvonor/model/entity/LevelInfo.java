package com.renvonor.model.entity;

/**
 * Level threshold: type 1 user level, type 2 talent level; experience is the experience
 * the level needs.
 */
public class LevelInfo extends BaseBean {
    private int type;// 1:用户等级 2:主播等级
    private int level;
    private long experience;

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public long getExperience() {
        return experience;
    }
}
