package net.priralix.socket.message;

/**
 * Sent by the server before it drops the connection.
 */
public class Close extends Message {

    public Close() {
        // Must match the "close" key in MessageBuilder.
        msgType = "close";
    }
}
