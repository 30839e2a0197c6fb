package com.renvonor.model.entity;

import java.io.Serializable;

/**
 * Comment of a moment: the commenter's nickname and head image, and the reply itself
 * (the commenter's user id and the text).
 */
public class CommentInfo extends BaseBean {
    private String nickname;
    private String headimg;
    private Reply reply;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public Reply getReply() {
        return reply;
    }

    /**
     * The reply as stored: who wrote it and what.
     */
    public static class Reply implements Serializable {
        private static final long serialVersionUID = 1L;

        private Integer userid;
        private String detail;

        public Integer getUserid() {
            return userid;
        }

        public String getDetail() {
            return detail;
        }
    }
}
