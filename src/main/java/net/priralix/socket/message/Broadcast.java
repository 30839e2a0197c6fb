package net.priralix.socket.message;

/**
 * Talent starts (type 1) or stops (type 2) the show; answered by BroadcastResp (-7).
 */
public class Broadcast extends CommandMessage {

    /* 1:开始 2:停止 */
    private int type;

    /* 屏幕方向 */
    private int screen;

    /* 直播标题 */
    private String title;

    public Broadcast() {
        // Command id 7; MessageBuilder maps "7" here and "-7" to BroadcastResp.
        super(7);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
