/*
 * Display message tagged with msgType like, with no fields of its own.
 */
package net.priralix.socket.message;

public class LikeMessage extends DisplayMessage{
    public LikeMessage() {
        msgType="like";
    }
}
