package net.priralix.socket.message;

/**
 * Reply to a CommandMessage: commandId is the negative request id, sequence the request's one.
 * code "000000" means success; result carries the payload.
 */
public class Response<T> extends CommandMessage {

    /* 返回代码 */
    protected String code;

    /* 返回描述 */
    protected String desc;

    /* 返回结果 */
    protected T result;

    public Response(int commandId) {
        super(commandId);
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getResult() {
        return result;
    }
}
