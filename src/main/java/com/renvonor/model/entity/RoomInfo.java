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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getRoomimg() {
        return roomimg;
    }

    public void setRoomimg(String roomimg) {
        this.roomimg = roomimg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Integer getRoomlevel() {
        return roomlevel;
    }

    public void setRoomlevel(Integer roomlevel) {
        this.roomlevel = roomlevel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTalentCategory() {
        return talentCategory;
    }

    public void setTalentCategory(String talentCategory) {
        this.talentCategory = talentCategory;
    }
}
