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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
