/*
 * Reply with code -10, the commandId MessageBuilder maps to this class, typed on the payload T
 * held by Response.
 */
package net.priralix.socket.message;

public class FollowRespMessage<T> extends Response<T>{


    public FollowRespMessage() {
        super(-10);
    }

    /**
     * Addresses the reply back to the request's sender by swapping the two users, and keeps the
     * request's msgType and sequence.
     */
    public FollowRespMessage(CommandMessage request) {
        super(-10);
        this.msgType = request.msgType;
        this.fromUser = request.toUser;
        this.toUser = request.fromUser;
        this.sequence = request.sequence;
    }


    /**
     * Prints a fixed label with no field values.
     */
    @Override
    public String toString() {
        return "FollowRespMessage{}";
    }
}
