package com.renvonor.model.entity;

/**
 * Moment (动态) of a user. resource is the picture (blank when there is none), createtime
 * milliseconds since the epoch.
 */
public class MomentInfo extends BaseBean {
    private int id;
    private Integer userid;
    private String detail;
    private String resource;
    private int replynum;// 评论数
    private long createtime;

    public int getId() {
        return id;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getDetail() {
        return detail;
    }

    public String getResource() {
        return resource;
    }

    public int getReplynum() {
        return replynum;
    }

    public long getCreatetime() {
        return createtime;
    }
}
