/*
 * Display message for msgType dice, the key MessageBuilder maps to this class, carrying the dice
 * outcome as text.
 */
package net.priralix.socket.message;

public class DiceDisplayMessage extends DisplayMessage{

    private String outcome;

    public DiceDisplayMessage(){
        msgType="dice";
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
