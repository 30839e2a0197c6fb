package net.priralix.socket.message;

/**
 * Answer to Forbidden (mute / boot): code "000000" done, "900012" not allowed, desc the reason.
 */
public class ForbiddenResp extends Response<Object> {

    public ForbiddenResp() {
        super(-3);
    }
}
