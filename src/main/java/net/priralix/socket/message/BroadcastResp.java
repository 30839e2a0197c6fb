/*
 * Response with code -7, the commandId under which MessageBuilder maps this class.
 */
package net.priralix.socket.message;

public class BroadcastResp extends Response<Object>{

    public BroadcastResp() {
        super(-7);
    }

}
