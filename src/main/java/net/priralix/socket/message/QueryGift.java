package net.priralix.socket.message;

/**
 * Asks for a page of the gifts sent in the room; answered by QueryGiftResp (-6).
 */
public class QueryGift extends CommandMessage {

    /* 起始位置 */
    private long start;

    /* 条数 */
    private Integer offset;

    public QueryGift() {
        // Command id 6; MessageBuilder maps "6" here and "-6" to QueryGiftResp.
        super(6);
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
