package com.renvonor.model.entity;

import java.io.Serializable;

/**
 * YouTube channel shown on the video page (from the youtube_channels_home config).
 */
public class YoutubeChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String channelId;
    private String channelTitle;
    private String channelThumbnailURL;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelThumbnailURL() {
        return channelThumbnailURL;
    }

    public void setChannelThumbnailURL(String channelThumbnailURL) {
        this.channelThumbnailURL = channelThumbnailURL;
    }
}
