package net.priralix.socket.bean;

/**
 * A fan ranking entry: who sent gifts to the talent and how much (score).
 */
public class FansInfo {

    /* 送礼者 */
    private Integer senderId;

    /* 昵称 */
    private String nickname;

    /* 头像 */
    private String img;

    /* 等级 */
    private Integer level;

    /* 贡献值 */
    private int score;

    public Integer getSenderId() {
        return senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public Integer getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }
}
