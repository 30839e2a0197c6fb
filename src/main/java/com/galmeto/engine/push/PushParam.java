package com.galmeto.engine.push;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

/**
 * Push configuration handed to native_create. The native library reads these fields by name, so
 * their names and types are part of its interface.
 */
public class PushParam {

    private int audioBitRate = 128000;
    /** Channel count, 1 or 2 (see setAudioChannel). */
    private int audioChannel = 1;
    private int audioSampleRate = 44100;
    /** 1 = software (native) encoding, 2 = MediaCodec encoding. */
    private int encodeType = 2;
    private int previewWidth = 640;
    private int previewHeight = 480;
    /** 1 = normal (camera frames), 2 = smooth (GL texture through TextureEncoder). */
    private int pushMode = 1;
    private int videoBitRate = 1000000;
    /** Preview data format, ImageFormat.NV21 (17) by default. */
    private int videoFormat = ImageFormat.NV21;
    private int videoFrameRate = 20;
    private int videoWidth = 360;
    private int videoHeight = 640;
    /** Output rectangle; null means the whole videoWidth x videoHeight frame. */
    private MRect videoRect = null;
    /** Colour format of the data given to the encoder: 1342179345 planar, 1879048195 semi-planar. */
    private int dstVideoFormat = 1342179345;
    private boolean dynamicRate = false;
    private int logFlag = 0;
    private int profile = 0;

    /**
     * kind 1: audio channel count, kind 2: audio sample rate, kind 3: preview data format.
     */
    public static boolean checkSupportType(int value, int kind) {
        switch (kind) {
            case 1:
                return value == 1 || value == 2;
            case 2:
                switch (value) {
                    case 8000:
                    case 11025:
                    case 16000:
                    case 22050:
                    case 32000:
                    case 44100:
                    case 48000:
                        return true;
                    default:
                        return false;
                }
            case 3:
                // NV21, and the id PushManager.createEngine_1 passes (the native library reads it as NV21)
                return value == ImageFormat.NV21 || value == 385881975;
            default:
                return false;
        }
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    /**
     * Takes a channel count (1 or 2) or an AudioFormat.CHANNEL_IN_* value as MAudioRecord reports
     * it: CHANNEL_IN_STEREO (12) is stored as 2, CHANNEL_IN_MONO (16) and CHANNEL_IN_DEFAULT (1)
     * as 1. The count is what the AAC encoder and the ADTS header need.
     */
    public void setAudioChannel(int audioChannel) {
        if (audioChannel == AudioFormat.CHANNEL_IN_STEREO) {
            this.audioChannel = 2;
        } else if (audioChannel == AudioFormat.CHANNEL_IN_MONO) {
            this.audioChannel = 1;
        } else {
            this.audioChannel = audioChannel;
        }
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getPushMode() {
        return pushMode;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public MRect getVideoRect() {
        return videoRect;
    }

    public void setDstVideoFormat(int dstVideoFormat) {
        this.dstVideoFormat = dstVideoFormat;
    }

    public void setDynamicRate(boolean dynamicRate) {
        this.dynamicRate = dynamicRate;
    }

    public void setLogFlag(int logFlag) {
        this.logFlag = logFlag;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }
}
