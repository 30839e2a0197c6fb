package com.galmeto.engine.push;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's MediaCodec encoders for a MIME type.
 */
public class CodecManager {

    private static final String TAG = "PushEngine";

    public static final String H264_MIME_TYPE = "video/avc";
    public static final String AAC_MIME_TYPE = "audio/mp4a-latm";

    /**
     * One encoder: its codec name for MediaCodec.createByCodecName and, for video, the YUV 4:2:0
     * colour formats it accepts from byte buffers, in the codec's own order.
     */
    public static class Codec {
        public String name;
        public int[] formats;

        public Codec(String name, int[] formats) {
            this.name = name;
            this.formats = formats;
        }
    }

    /**
     * Returns every encoder that supports mimeType, in MediaCodecList order. A video encoder with
     * none of the YUV 4:2:0 formats that EncodeVideo can fill is left out. Never returns null.
     */
    public static Codec[] findEncodersForMimeType(String mimeType) {
        List<Codec> encoders = new ArrayList<Codec>();
        boolean video = mimeType.startsWith("video/");
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                int[] formats = new int[0];
                try {
                    int[] all = info.getCapabilitiesForType(mimeType).colorFormats;
                    formats = video ? yuvFormats(all) : all;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "CodecManager: no capabilities for " + mimeType + " in " + info.getName());
                }
                if (!video || formats.length > 0) {
                    encoders.add(new Codec(info.getName(), formats));
                }
                break;
            }
        }
        return encoders.toArray(new Codec[encoders.size()]);
    }

    private static int[] yuvFormats(int[] all) {
        List<Integer> list = new ArrayList<Integer>();
        if (all != null) {
            for (int format : all) {
                switch (format) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                        list.add(format);
                        break;
                    default:
                        break;
                }
            }
        }
        int[] formats = new int[list.size()];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = list.get(i);
        }
        return formats;
    }
}
