package net.priralix.socket.message;

/**
 * Keep-alive sent by CometClient every 5 minutes; the server answers with the same msgType,
 * which MessageBuilder reads back as a plain Message.
 */
public class Heartbeat extends Message {

    public Heartbeat() {
        // Must match the "heart" key in MessageBuilder.
        msgType = "heart";
    }
}
