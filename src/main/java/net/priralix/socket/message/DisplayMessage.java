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

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public Integer getSenderLevel() {
        return senderLevel;
    }

    public void setSenderLevel(Integer senderLevel) {
        this.senderLevel = senderLevel;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverImg() {
        return receiverImg;
    }

    public void setReceiverImg(String receiverImg) {
        this.receiverImg = receiverImg;
    }

    public Integer getReceiverLevel() {
        return receiverLevel;
    }

    public void setReceiverLevel(Integer receiverLevel) {
        this.receiverLevel = receiverLevel;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
