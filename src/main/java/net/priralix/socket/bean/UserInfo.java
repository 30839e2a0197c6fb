package net.priralix.socket.bean;

/**
 * A user in the room's online or manager list (pub type 1).
 */
public class UserInfo {

    private Integer id;

    /* 昵称 */
    private String nickname;

    /* 头像 */
    private String headimg;

    /* 等级 */
    private Integer level;

    public Integer getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public Integer getLevel() {
        return level;
    }
}
