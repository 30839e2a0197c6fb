package net.priralix.socket.message;

/**
 * Made by CometClient from Internal notices 7 (show started, url = play url) and 8 (stopped);
 * never read from the wire.
 */
public class Video extends Message {

    /* 是否直播中 */
    private boolean live;

    /* 播放地址 */
    private String url;

    public Video() {
        // Same key CometClient registers video receivers under.
        msgType = "video";
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
