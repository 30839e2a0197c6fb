package net.priralix.socket.message;

/**
 * Asks for a page of the room's online users; answered by QueryUserResp (-2).
 */
public class QueryUser extends CommandMessage {

    /* 查询类型 */
    private String operType;

    /* 起始位置 */
    private long start;

    /* 条数 */
    private Integer offset;

    public QueryUser() {
        // Command id 2; MessageBuilder maps "2" here and "-2" to QueryUserResp.
        super(2);
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }
}
