package com.renvonor.model.entity;

import java.util.List;

/**
 * Video a user uploaded. status 0 public, 1 private; likesUser lists the likes (each with the
 * userId of who liked).
 */
public class VideoInfo extends BaseBean {
    private Integer id;
    private Integer userId;
    private String nickName;
    private String caption;
    private String standardUrl;
    private String standardImages;
    private int likes;
    private int plays;
    private Integer status;
    private List<VideoInfo> likesUser;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCaption() {
        return caption;
    }

    public String getStandardUrl() {
        return standardUrl;
    }

    public String getStandardImages() {
        return standardImages;
    }

    public int getLikes() {
        return likes;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<VideoInfo> getLikesUser() {
        return likesUser;
    }
}
