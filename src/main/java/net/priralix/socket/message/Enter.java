package net.priralix.socket.message;

/**
 * A user entered the room; sender names the user.
 */
public class Enter extends DisplayMessage {

    public Enter() {
        // Must match the "enter" key in MessageBuilder.
        msgType = "enter";
    }
}
