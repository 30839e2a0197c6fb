/*
 * Holds an in-room system notice that MessageBuilder builds from JSON whose msgType is
 * internalnotice. The type is an Integer that may be null, and the TYPE_ constants declare the
 * codes 1 to 12 for it. Content, an end time and a record object of any shape travel with it.
 */
package net.priralix.socket.message;

import java.util.Date;

public class Internal extends DisplayMessage{

    /* 显示信息内容 */
    protected Object content;

    /* 显示消息类型 */
    protected Integer type;

    /* 截止时间 */
    protected Date endTime;

    /* 具体实体的内容 */
    protected Object record;

    /* 1:禁言 */
    public static final Integer TYPE_GAG = Integer.valueOf(1);
    /* 2:踢出房间 */
    public static final Integer TYPE_KICKED = Integer.valueOf(2);
    /* 3:黑名单 */
    public static final Integer TYPE_BLACKED = Integer.valueOf(3);
    /* 4:通知 */
    public static final Integer TYPE_NOTICE = Integer.valueOf(4);
    /* 5:抢沙发成功 */
    public static final Integer TYPE_SNATCH_SOFA = Integer.valueOf(5);
    /* 6:抢主播位成功 */
    public static final Integer TYPE_SNATCH_PARKING = Integer.valueOf(6);
    /* 7:主播开始秀 */
    public static final Integer TYPE_ACTOR_START_SHOW = Integer.valueOf(7);
    /* 8:主播停止秀 */
    public static final Integer TYPE_ACTOR_STOP_SHOW = Integer.valueOf(8);
    /* 9:连接断开 */
    public static final Integer TYPE_CONNECTION_CLOSE = Integer.valueOf(9);
    /* 10:开播失败 */
    public static final Integer TYPE_ACTOR_START_SHOW_FAIL = Integer.valueOf(10);
    /* 11:禁止直播 */
    public static final Integer TYPE_ACTOR_FORBIDDEN_LIVE = Integer.valueOf(11);
    /* 12:操作错误 */
    public static final Integer TYPE_OPER_ERROR = Integer.valueOf(12);

    public Internal() {
        msgType = "internalnotice";
    }

    public String getContent() {
        // Always yields a String: text content is returned as is, null becomes an empty string,
        // and any other object, such as a Map Jackson read from nested JSON, goes through its
        // toString.
        if(content instanceof String)
            return (String) content;
        else if(content == null)
            return "";
        return content.toString();
    }

    public void setContent(Object content) {
        this.content = content;
    }

    /**
     * Type is boxed, so it can be null; compare it with equals against the TYPE_ constants rather
     * than unboxing it.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Record is untyped, so Jackson fills it with maps, lists or scalars, whatever the JSON holds.
     */
    public Object getRecord() {
        return record;
    }

    public void setRecord(Object record) {
        this.record = record;
    }
}
