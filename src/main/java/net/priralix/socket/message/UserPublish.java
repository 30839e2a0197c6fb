package net.priralix.socket.message;

import net.priralix.socket.bean.UserListInfo;

/**
 * pub type 1: the room's online users and managers. A list left out keeps the previous one.
 */
public class UserPublish extends Publish {

    private UserListInfo content;

    public UserPublish() {
        type = 1;
    }

    public UserListInfo getContent() {
        return content;
    }
}
