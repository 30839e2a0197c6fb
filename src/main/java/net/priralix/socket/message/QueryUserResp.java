package net.priralix.socket.message;

import net.priralix.socket.bean.UserListInfo;

/**
 * Answer to QueryUser: result holds the requested page of users and the total count.
 */
public class QueryUserResp extends Response<UserListInfo> {

    public QueryUserResp() {
        super(-2);
    }
}
