package net.priralix.socket.message;

/**
 * A gift sent to the talent. The client sends code and num; the server adds name and imgUrl
 * when it passes the gift on to the room.
 */
public class Gift extends DisplayMessage {

    /* 礼物编号 */
    private Integer code;

    /* 数量 */
    private Integer num;

    /* 礼物名称 */
    private String name;

    /* 礼物图片 */
    private String imgUrl;

    public Gift() {
        // Must match the "gift" key in MessageBuilder.
        msgType = "gift";
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
