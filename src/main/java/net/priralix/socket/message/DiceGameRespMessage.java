/*
 * Reply with code -11, the commandId MessageBuilder maps to this class; its payload type T is left
 * to Response.
 */
package net.priralix.socket.message;

public class DiceGameRespMessage<T> extends Response<T>{


    /**
     * The no-argument form lets Jackson create an instance when MessageBuilder reads incoming
     * JSON.
     */
    public DiceGameRespMessage() {
        super(-11);
    }

    /**
     * Turns a request into its reply: fromUser and toUser are swapped so the reply goes back to
     * the sender, and msgType and sequence are copied unchanged.
     */
    public DiceGameRespMessage(CommandMessage request) {
        super(-11);
        this.msgType = request.msgType;
        this.fromUser = request.toUser;
        this.toUser = request.fromUser;
        this.sequence = request.sequence;
    }


    @Override
    public String toString() {
        return "DiceGameRespMessage{}";
    }
}
