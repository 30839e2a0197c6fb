package com.renvonor.model;

import net.priralix.socket.message.DisplayMessage;

/**
 * Chat row the room adds by itself to show the last lottery outcome; the content is
 * the title line, the balls come from this row's outcome.
 */
public class AppLotteryMessage extends DisplayMessage {
    private String content;
    private String outcome;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
