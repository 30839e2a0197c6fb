package net.priralix.socket.message;

/**
 * Server push with msgType "pub"; MessageBuilder picks the subclass by type (1 users, 2 fans,
 * 5 super fans).
 */
public class Publish extends Message {

    /* 推送类型 */
    protected int type;

    public Publish() {
        msgType = "pub";
    }

    public int getType() {
        return type;
    }
}
