package net.priralix.socket.message;

/**
 * Answer to FetchLiveUrl: result is the push url.
 */
public class FetchLiveUrlResp extends Response<String> {

    public FetchLiveUrlResp() {
        super(-5);
    }
}
