package net.priralix.socket.message;

public class FollowDisplayMessage extends DisplayMessage{

    /**
     * 标识是否有关注行为
     */
    public boolean follow;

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
}
