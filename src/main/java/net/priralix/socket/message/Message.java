package net.priralix.socket.message;

/**
 * Root of every socket message. Concrete, because MessageBuilder maps msgType "heart" to this
 * class and Jackson instantiates it.
 */
public class Message {

    /* 消息类型, the first key MessageBuilder scans for */
    protected String msgType;

    /* 发送模式: "u" 单播 / "m" 多播 */
    protected String mode;

    /* 发送者 */
    protected Integer fromUser;

    /* 接收者 */
    protected Integer toUser;

    public Message() {
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Integer getFromUser() {
        return fromUser;
    }

    public void setFromUser(Integer fromUser) {
        this.fromUser = fromUser;
    }

    public Integer getToUser() {
        return toUser;
    }

    public void setToUser(Integer toUser) {
        this.toUser = toUser;
    }
}
