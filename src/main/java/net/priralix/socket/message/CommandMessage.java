package net.priralix.socket.message;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.priralix.socket.Callback;

/**
 * Request with a command id, sent as msgType "command". MessageBuilder routes on commandId, and
 * a reply carries the negative id and the request's sequence.
 */
public class CommandMessage extends Message {

    /* 命令编号 */
    protected int commandId;

    /* 序列号, matches a reply to its request */
    protected Integer sequence;

    /* 等待回复的回调, kept on the client only */
    private Callback callback;

    public CommandMessage(int commandId) {
        msgType = "command";
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    @JsonIgnore
    public Callback getCallback() {
        return callback;
    }

    @JsonIgnore
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
