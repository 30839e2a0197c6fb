package net.priralix.socket.message;

/**
 * Base of messages shown in the room's chat list. The server fills in the sender's and
 * receiver's name, image and level.
 */
public class DisplayMessage extends Message {

    /* 发送者昵称 */
    protected String sender;

    /* 发送者头像 */
    protected String senderImg;

    /* 发送者等级 */
    protected Integer senderLevel;

    /* 接收者昵称 */
    protected String receiver;

    /* 接收者头像 */
    protected String receiverImg;

    /* 接收者等级 */
    protected Integer receiverLevel;

    /* 发送时间 (毫秒) */
    protected Long time;

    public DisplayMessage() {
    }

    public String getSender() {
        return sender;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public Integer getSenderLevel() {
        return senderLevel;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverImg() {
        return receiverImg;
    }

    public Integer getReceiverLevel() {
        return receiverLevel;
    }

    public Long getTime() {
        return time;
    }
}
