package net.priralix.socket.message;

/**
 * Answer to Auth. code "000000": result is the user id (the one assigned to a guest);
 * "900009": result is the url to reconnect to; anything else: refused, desc says why.
 */
public class AuthResp extends Response<String> {

    public AuthResp() {
        super(-1);
    }
}
