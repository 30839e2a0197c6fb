/*
 * Holds one direct message between two users, each named by id, and the sender also by a head
 * image. Setters exist for the sender fields, the message and sendAt. The receiver fields and
 * unRead have getters only, so this class never sets them.
 */
package com.renvonor.model.entity;

/**
 * Direct message. In the conversation list it is the last message of a conversation,
 * with unRead the number of unread messages. sendAt is milliseconds since the epoch.
 */
public class UserDirectMessage extends BaseBean {
    private Integer senderId;
    private String senderName;
    private String senderHeadImg;
    private Integer receiverId;
    private String receiverName;
    private String message;
    /**
     * Being a primitive long, this reads 0 when the JSON has no value.
     */
    private long sendAt;
    /**
     * Boxed, so this is null when the JSON has no value, unlike sendAt.
     */
    private Integer unRead;

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderHeadImg() {
        return senderHeadImg;
    }

    public void setSenderHeadImg(String senderHeadImg) {
        this.senderHeadImg = senderHeadImg;
    }

    public Integer getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendAt() {
        return sendAt;
    }

    public void setSendAt(long sendAt) {
        this.sendAt = sendAt;
    }

    public Integer getUnRead() {
        return unRead;
    }
}
