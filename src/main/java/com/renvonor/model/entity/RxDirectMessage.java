package com.renvonor.model.entity;

/**
 * RxBus event of a direct message that has just arrived: the sender and the text.
 */
public class RxDirectMessage {
    private UserInfo sender;
    private String message;

    public UserInfo getSender() {
        return sender;
    }

    public void setSender(UserInfo sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
