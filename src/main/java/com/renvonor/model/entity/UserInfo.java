/*
 * Holds one user, mixing boxed fields, which are null when the JSON lacks them, with primitive
 * ones, which are then 0. It carries two level and experience pairs, one for the user side and one
 * for the talent side. Some fields have setters so the held copy can be changed in place. Others,
 * such as account, status, agency and authCode, have getters only.
 */
package com.renvonor.model.entity;

import java.util.List;

/**
 * A user (or talent) as the server sends it and as SPUtil keeps the logged-in user.
 * status 1 = approved talent; vip 1/2; sex 1 female / 2 male; birthday milliseconds since the epoch.
 * authCode is the key the room socket authenticates with.
 */
public class UserInfo extends BaseBean {
    /**
     * Boxed, so null when absent rather than 0.
     */
    private Integer id;
    private String account;
    private String nickname;
    private String headimg;
    /**
     * Pairs with experience; LevelInfo type 1 holds the matching thresholds.
     */
    private Integer level;// 用户等级
    private long experience;// 用户经验
    /**
     * Pairs with roomexper; LevelInfo type 2 holds the matching thresholds.
     */
    private Integer roomlevel;// 主播等级
    private long roomexper;// 主播经验
    /**
     * Boxed and settable, so the balance held here can change without a new server copy; it is
     * null when absent.
     */
    private Integer money;// 余额
    /**
     * Read-only here; only the value 1 is given a meaning, an approved talent.
     */
    private Integer status;
    private Integer vip;
    private Integer agency;
    /**
     * Has no setter, so it is only ever what the server sent.
     */
    private String authCode;
    /**
     * A primitive int, so it reads 0 when absent.
     */
    private int loginType;
    private String email;
    private String cellphone;
    /**
     * Boxed, so null (unset) is distinct from 1 and 2.
     */
    private Integer sex;
    /**
     * 0 when absent, which is also the epoch itself, so an unset birthday reads as that instant.
     */
    private long birthday;
    private String areaName;
    private String roomimg;
    private String comment;// 签名
    private int concern;// 关注数
    private int fans;// 粉丝数
    private long time;// 开播时间, 0:未开播
    private String plat;
    /**
     * Null when absent; the setter replaces the whole list reference.
     */
    private List<UserSNSInfo> snsInfos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public long getExperience() {
        return experience;
    }

    public Integer getRoomlevel() {
        return roomlevel;
    }

    public long getRoomexper() {
        return roomexper;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public Integer getAgency() {
        return agency;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getRoomimg() {
        return roomimg;
    }

    public String getComment() {
        return comment;
    }

    public int getConcern() {
        return concern;
    }

    public void setConcern(int concern) {
        this.concern = concern;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public long getTime() {
        return time;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public List<UserSNSInfo> getSnsInfos() {
        return snsInfos;
    }

    public void setSnsInfos(List<UserSNSInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }
}
