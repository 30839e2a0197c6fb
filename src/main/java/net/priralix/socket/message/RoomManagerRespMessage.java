/*
 * Reply with code -13, the commandId MessageBuilder maps to this class.
 */
package net.priralix.socket.message;

public class RoomManagerRespMessage<T> extends Response<T> {

    /**
     * The no-argument form lets Jackson create it when reading JSON.
     */
    public RoomManagerRespMessage() {
        super(-13);
    }

    /**
     * Builds the reply to a request: the users are swapped so it goes back to the sender, and
     * msgType and sequence are kept.
     */
    public RoomManagerRespMessage(CommandMessage request) {
        super(-13);
        this.msgType = request.msgType;
        this.fromUser = request.toUser;
        this.toUser = request.fromUser;
        this.sequence = request.sequence;
    }


    @Override
    public String toString() {
        return "RoomManagerRespMessage{}";
    }
}
