/*
 * Carries a system notice described by a type code from the TYPE_ constants, an eventType from the
 * EVENT_ constants, an error code and description, and any attached object. The copy constructor
 * builds one from an existing display message, taking its sender, receiver, time, fromUser, toUser
 * and mode. The msgType notice has no entry in MessageBuilder's lookup, so createMessage returns
 * null for JSON carrying it.
 */
package net.priralix.socket.message;

/**
 * 带关键字的系统信息
 *
 */
public class Notice extends DisplayMessage{

    public static final int TYPE_GAG = 1;
    public static final int TYPE_KICK = 2;
    public static final int TYPE_CONNECTION_CLOSE = 3;

    /** 错误消息,操作等提示信息 */
    public static final int TYPE_ERROR_MSG = 4;
    /** 发送失败 */
    public static final int TYPE_SEND_FAILED = 5;
    /** 重连 */
    public static final int TYPE_CONNECTION_TRY = 6;
    /** 创建连接成功 */
    public static final int TYPE_CONNECTION_SUCCESS = 7;
    /** 用户冻结 */
    public static final int TYPE_FROZEN = 8;
    /** 用户申请开播失败 */
    public static final int TYPE_GO_LIVE_FAILED = 9;

    /**
     * Event codes for eventType. Their values 1 to 4 also appear among the TYPE_ codes, so the two
     * fields must not be mixed up.
     */
    public static final int EVENT_MESSAGE = 1;
    public static final int EVENT_POPUP = 2;
    public static final int EVENT_CLOSE = 3;
    public static final int EVENT_CONNECTION = 4;

    /** 提示信息类型 */
    protected int type;

    /**
     * An int, so it reads 0 when never set.
     */
    protected int record;

    /** 错误代码 */
    protected String code;

    /** 错误描述 */
    protected String desc;

    /** 附件 */
    protected Object attach;

    /**
     * Stays 0 unless set, and 0 matches none of the EVENT_ constants.
     */
    protected int eventType;

    public Notice(){
        msgType = "notice";
    }
    /**
     * Copies only the fields listed below; type, eventType and record stay 0, and code, desc and
     * attach stay null until set.
     */
    public Notice(DisplayMessage display){
        sender = display.sender;
        senderImg = display.senderImg;
        senderLevel = display.senderLevel;
        receiver = display.receiver;
        receiverImg = display.receiverImg;
        receiverLevel = display.receiverLevel;
        time = display.time;
        // Set here as well because this constructor does not call the no-argument one.
        msgType = "notice";
        fromUser = display.fromUser;
        toUser = display.toUser;
        mode = display.mode;
    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getAttach() {
        return attach;
    }

    public void setAttach(Object attach) {
        this.attach = attach;
    }

    public int getEventType() {
        return eventType;
    }
    public void setEventType(int eventType){
        this.eventType = eventType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }
}
