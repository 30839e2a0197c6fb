/*
 * Command message with id 13, the commandId MessageBuilder maps to this class, carrying an
 * operateType that the PROMOTE (1) and DEMOTE (2) constants give values for.
 */
package net.priralix.socket.message;

public class RoomManagerMessage extends CommandMessage{
    /**
     * 升级 (设置为管理员)
     */
    public static int PROMOTE = 1;

    /**
     * 降级 (取消管理员身份)
     */
    public static int DEMOTE = 2;

    /**
     * 操作类型(1为升级/2为降级)
     */
    private int operateType;

    public RoomManagerMessage() {
        super(13);
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
