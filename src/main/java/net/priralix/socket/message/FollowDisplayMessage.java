package net.priralix.socket.message;

public class FollowDisplayMessage extends DisplayMessage{

    /**
     * 标识是否有关注行为
     */
    public boolean follow;

    /**
     * The row's text in the room's chat, set by the room when the message arrives.
     */
    private String text;

    public FollowDisplayMessage() {
        // Must match the "follow" key MessageBuilder uses to pick this class.
        msgType="follow";
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
