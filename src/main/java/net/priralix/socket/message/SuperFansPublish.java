/*
 * Publish payload that MessageBuilder picks for pub messages with type 5, holding lists of
 * FansInfo grouped under string keys.
 */
package net.priralix.socket.message;

import java.util.List;
import java.util.Map;

import net.priralix.socket.bean.FansInfo;

/**
 * 超级粉丝推送
 */
public class SuperFansPublish extends Publish {

    /**
     * Jackson fills this from a JSON object whose values are arrays; it stays null when absent.
     */
    private Map<String,List<FansInfo>> content;

    public Map<String, List<FansInfo>> getContent() {
        return content;
    }

    public void setContent(Map<String, List<FansInfo>> content) {
        this.content = content;
    }
}
