/*
 * Carries a type 2 pub push, whose content is the talent's fan ranking: sender, nickname, image,
 * level and score per entry.
 */
package net.priralix.socket.message;

import java.util.List;

import net.priralix.socket.bean.FansInfo;

/**
 * pub type 2: the talent's fans list.
 */
public class FansPublish extends Publish {

    private List<FansInfo> content;

    public FansPublish() {
        type = 2;
    }

    public List<FansInfo> getContent() {
        return content;
    }
}
