/*
 * Command message with id 3, the commandId MessageBuilder maps to this class, carrying an
 * operation type and a period.
 */
package net.priralix.socket.message;

public class Forbidden extends CommandMessage{

    /*禁言人执行的操作*/
    private int operType;

    /*禁言时长*/
    private Integer period;

    public Forbidden(){
        super(3);
    }

    /**
     * Period is boxed, so it stays null when the JSON omits it, while operType defaults to 0.
     */
    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }
}
