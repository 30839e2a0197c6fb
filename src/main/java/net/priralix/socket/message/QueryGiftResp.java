package net.priralix.socket.message;

import java.util.List;

/**
 * Answer to QueryGift: result is the requested page of gifts.
 */
public class QueryGiftResp extends Response<List<Gift>> {

    public QueryGiftResp() {
        super(-6);
    }
}
