package net.priralix.socket.bean;

import java.util.ArrayList;

/**
 * Content of a user publish: online users, room managers and the online total.
 */
public class UserListInfo {

    /* 在线用户 */
    private ArrayList<UserInfo> users;

    /* 房间管理员 */
    private ArrayList<UserInfo> managers;

    /* 在线总人数 */
    private int totalCount;

    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
    }

    public ArrayList<UserInfo> getManagers() {
        return managers;
    }

    public void setManagers(ArrayList<UserInfo> managers) {
        this.managers = managers;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
