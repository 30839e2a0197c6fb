package com.renvonor.model.entity;

/**
 * Room of a talent as the lists show it. id is the talent's user id; time is when the
 * room went live (milliseconds since the epoch), 0 when it is offline; count is the number of viewers.
 */
public class RoomInfo extends BaseBean {
    private Integer id;
    private String nickname;
    private String headimg;
    private String roomimg;// 海报
    private int level;// 用户等级
    private Integer roomlevel;// 主播等级
    private int status;
    private long time;
    private int count;// 观众数
    private String talentCategory;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRoomimg() {
        return roomimg;
    }

    public int getLevel() {
        return level;
    }

    public Integer getRoomlevel() {
        return roomlevel;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public String getTalentCategory() {
        return talentCategory;
    }
}
