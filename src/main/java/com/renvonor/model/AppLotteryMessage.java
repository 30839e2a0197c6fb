package com.renvonor.model;

import net.priralix.socket.message.DisplayMessage;

/**
 * Chat row the room adds by itself to show the last lottery outcome; the content is
 * the title line, the balls come from the adapter's lottery outcome.
 */
public class AppLotteryMessage extends DisplayMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
