package com.renvonor.model.entity;

/**
 * Agency (公会) record. createtime is milliseconds since the epoch.
 */
public class AgencyInfo extends BaseBean {
    private int id;
    private String img;// 海报图片
    private String notice;// 公告
    private int hosts;// 主播数
    private int users;// 成员数
    private long createtime;// 创建时间

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getNotice() {
        return notice;
    }

    public int getHosts() {
        return hosts;
    }

    public int getUsers() {
        return users;
    }

    public long getCreatetime() {
        return createtime;
    }
}
