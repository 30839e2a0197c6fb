package net.priralix.socket.message;

/**
 * Chat text. Multicast with toUser -1 goes to the room; another toUser addresses that user
 * ("@receiver: ").
 */
public class Text extends DisplayMessage {

    /* 文本内容 */
    private String content;

    public Text() {
        // Must match the "text" key in MessageBuilder.
        msgType = "text";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
