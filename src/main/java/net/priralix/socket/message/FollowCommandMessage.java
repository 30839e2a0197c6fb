package net.priralix.socket.message;

/**
 * Follow (true) or unfollow (false) toUser; answered by FollowRespMessage (-10).
 */
public class FollowCommandMessage extends CommandMessage {

    /* 关注 / 取消关注 */
    private boolean follow;

    public FollowCommandMessage() {
        // Command id 10; MessageBuilder maps "10" here and "-10" to FollowRespMessage.
        super(10);
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
