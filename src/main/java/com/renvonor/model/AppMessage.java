package com.renvonor.model;

import net.priralix.socket.message.DisplayMessage;

/**
 * Chat row the app adds to the room by itself (not sent by the socket). The adapter
 * shows the content without its last character.
 */
public class AppMessage extends DisplayMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
