/*
 * Command message with id 11, the commandId under which MessageBuilder maps it, carrying a dice
 * outcome as plain text.
 */
package net.priralix.socket.message;

public class DiceGameCommandMessage extends CommandMessage{
    private String outcome;

    public DiceGameCommandMessage() {
        super(11);
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
