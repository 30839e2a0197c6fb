/*
 * Display message for msgType room_manager, carrying an operateType int that stays 0 when the JSON
 * omits it.
 */
package net.priralix.socket.message;

public class RoomManagerDisplayMessage extends DisplayMessage {

    private int operateType;

    public RoomManagerDisplayMessage() {
        msgType="room_manager";
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
