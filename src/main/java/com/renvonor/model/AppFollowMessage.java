package com.renvonor.model;

import net.priralix.socket.message.DisplayMessage;

/**
 * Chat row the room adds by itself to invite the viewer to follow the room.
 */
public class AppFollowMessage extends DisplayMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
