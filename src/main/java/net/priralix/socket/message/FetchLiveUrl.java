package net.priralix.socket.message;

/**
 * Asks for the talent's push url; answered by FetchLiveUrlResp (-5).
 */
public class FetchLiveUrl extends CommandMessage {

    public FetchLiveUrl() {
        // Command id 5; MessageBuilder maps "5" here and "-5" to FetchLiveUrlResp.
        super(5);
    }
}
