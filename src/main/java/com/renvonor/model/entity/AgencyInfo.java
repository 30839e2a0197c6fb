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

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getHosts() {
        return hosts;
    }

    public void setHosts(int hosts) {
        this.hosts = hosts;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
