/*
 * Wraps a hardware H.264 encoder that takes frames through an input Surface and pushes each
 * encoded output buffer to a BaseEngine as a timestamped frame. The constructor picks a video/avc
 * encoder offering Baseline profile, configures and starts it, and exposes its Surface. A caller
 * renders frames into that Surface, then calls drainEncoder to pull ready output, or calls it with
 * endOfStream set to flush. SetBitrateOnFly can change the bitrate while running, and release
 * stops the codec. Timestamps are rebased to the first output frame and forced forward whenever
 * the codec reports one earlier than the last.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EGLEncodeVideo {
    private static final String TAG = "PushEngine";
    private static final boolean VERBOSE = false;           // lots of logging
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int FRAME_RATE = 15;               // 15fps
    private static final int IFRAME_INTERVAL = 2;           // 2 seconds between I-frames

    private MediaCodec mEncoder = null;
    private BaseEngine streamEngine = null;
    private Surface mInputSurface;
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Presentation time of the first frame sent, in microseconds. It is subtracted from later
     * frames so the pushed time starts at 0.
     */
    long startPts = 0;
    /**
     * Last presentation time seen, used to keep outgoing timestamps from going backwards.
     */
    long lastPts = 0;
    long testTime = 0;

    /**
     * Configures encoder state, and prepares the input Surface.
     */
    public EGLEncodeVideo(int width, int height, int bitRate, BaseEngine streamEngine) throws IOException {
        Log.i(TAG, "EGLEncodeVideo, bitRate = " + bitRate + "  width = " + width + "   height = " + height);
        System.out.println("EGLEncodeVideo, bitRate = " + bitRate + "  width = " + width + "   height = " + height);

        mBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // COLOR_FormatSurface tells MediaCodec that input arrives through createInputSurface
        // rather than through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        int bR = bitRate;
        int fR = FRAME_RATE;
        // On device models whose name contains a particular substring, both frame rate and bitrate
        // are doubled. For example, 15 fps and 800000 bps become 30 fps and 1600000 bps.
        String model0 = android.os.Build.MODEL.toLowerCase();
        if(model0.indexOf("vivo") != -1){
            fR = FRAME_RATE * 2;
            bR = bitRate << 1;
        }

        format.setInteger(MediaFormat.KEY_BIT_RATE,bR);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fR);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,0);

        // Set H.264 Profile and Level
        int profile = 0, level = 0;

        MediaCodecInfo mediaCodecInfo = null;
        // Scans every codec on the device, keeping only encoders that list video/avc. An entry is
        // accepted only if it is Baseline profile with a level between 16 and 65536. Once one
        // codec is accepted, entries of other codecs are skipped, so the first qualifying codec
        // wins. Since each accepted entry overwrites level, that codec's last qualifying level in
        // list order is kept.
        final int numCodecs = MediaCodecList.getCodecCount();
        String codeName = null;
        for(int i = 0; i < numCodecs; i++){
            MediaCodecInfo codeInfo = MediaCodecList.getCodecInfoAt(i);
            if (! codeInfo.isEncoder()) {
                continue;
            }

            String[] types = codeInfo.getSupportedTypes();
            for(int j = 0; j < types.length; j++){
                if(MIME_TYPE.equalsIgnoreCase(types[j])){
                    MediaCodecInfo.CodecProfileLevel[] capabilities = codeInfo.getCapabilitiesForType(MIME_TYPE).profileLevels;
                    for(MediaCodecInfo.CodecProfileLevel capability : capabilities){
                        if(capability.profile < profile){
                            continue;
                        }

                        if(capability.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline){
                            continue;
                        }

                        if (capability.profile > 64) {
                            continue;
                        }

                        if(capability.level < 16){
                            continue;
                        }
                        if (capability.level > 65536) {
                            continue;
                        }
                        if(( codeName != null ) && !(codeInfo.getName().equals(codeName))){
                            continue;
                        }
                        profile = capability.profile;
                        codeName = codeInfo.getName();
                        level = capability.level;
                        mediaCodecInfo = codeInfo;
                    }// end capabilities
                }
            }
        }

        // When no encoder qualified, mEncoder, mInputSurface and streamEngine stay null.
        // getInputSurface then returns null and drainEncoder returns at once.
        if(mediaCodecInfo == null)
        {
            System.out.println("mediaCodecInfo = null");
        }
        else
        {
            Log.e(TAG, "EGLEncodeVideo: FIND code name = " + mediaCodecInfo.getName());
            // The profile key is left out for two device model matches, while the level is still
            // set. A failure while setting either key is only logged, and the encoder is still
            // created with the remaining keys.
            if (profile!= 0) {
                try
                {
                    String model = android.os.Build.MODEL.toLowerCase();
                    if(model.indexOf("nexus") == -1 && model.indexOf("m3 note") == -1)
                    {
                        format.setInteger(MediaFormat.KEY_PROFILE, profile);
                    }
                    if (level != 0)
                        format.setInteger(MediaFormat.KEY_LEVEL, level);
                }
                catch(Exception e)
                {
                    System.out.println("EGLEncodeVideo: Exception");
                    e.printStackTrace();
                }
            }

            //------------------------------------------------------------------------------------
            // Find a useable codec based on the profile/level support ...
            mEncoder = MediaCodec.createByCodecName(mediaCodecInfo.getName());
            // MediaCodec requires configure before createInputSurface and createInputSurface
            // before start. An IOException from createByCodecName propagates out of the
            // constructor.
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            // Stored only on success, so drainEncoder can use it without a null check once
            // mEncoder exists.
            this.streamEngine  = streamEngine;

            // 计算编码的时间戳
            startPts = 0;
            lastPts = 0;
        }
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    public void release() {
        Log.i(TAG, "EGLEncodeVideo: release");
        System.out.println("EGLEncodeVideo: release");
        // Guarded, so a second call, or a call after the constructor found no encoder, does
        // nothing.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

    }

    public void SetBitrateOnFly(final int bps) {
        Log.i(TAG, "SetBitrateOnFly bps = " + bps);

        // Below API 19, or without an encoder, the request is dropped. Otherwise the new bitrate,
        // in bits per second, applies to frames encoded after it.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (mEncoder != null)) {
            Bundle b = new Bundle();

            b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            mEncoder.setParameters(b);
        }
    }

    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     */
    public void drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000; // 10 msec

        // Signalling end of input makes the codec finish the frames already in its Surface and
        // emit an end-of-stream buffer, which the loop below waits for.
        if (endOfStream && mEncoder != null) {
            mEncoder.signalEndOfInputStream();
        }
        if(mEncoder == null)
        {
            System.out.println("drainEncoder mEncoder = null outside loop");
            return;
        }

        // get output buffers of MediaCodec
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

            // Without endOfStream, the first 10 ms timeout ends the drain, so a normal call
            // returns as soon as the codec has nothing ready. With endOfStream, the loop keeps
            // polling until the end-of-stream buffer comes back.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if(mEncoder == null)
                {
                    System.out.println("mEncoder = null inside loop");
                    return;
                }
                // The old array is stale after this status, so indices from later dequeues must be
                // read from the refreshed one.
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                System.out.println("encoder output format changed: " + newFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    System.out.println("encoderOutputBuffer " + encoderStatus + " was null");
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config buffers get no special handling and go through the same copy and
                // send as any frame.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // codec config data is not handled separately
                }

                // It's usually necessary to adjust the ByteBuffer values to match BufferInfo.
                if (mBufferInfo.size != 0) {
                    // Limits the read to the valid bytes. When size is 0, the copy below is empty
                    // and nothing is sent.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                }

                byte[] mOutData = new byte[mBufferInfo.size];
                encodedData.get(mOutData);

                // 如果推流引擎时间戳为0，则视为开始推流时刻
                if(streamEngine.getStartPushTime() == 0) {
                    streamEngine.setStartPushTime(System.currentTimeMillis());
                }
                // 取得视频流的起始帧时间戳
                if(streamEngine.getStartPushTime() > 0 && startPts == 0) {
                    // Captured once. If the first timestamp is itself 0, startPts stays 0 and the
                    // next frame's time becomes the base.
                    startPts = mBufferInfo.presentationTimeUs;
                }
                //  modify video PresentationTimeUs
                if(lastPts > mBufferInfo.presentationTimeUs && lastPts != 0)
                {
                    // A timestamp earlier than the previous one is replaced by the previous one
                    // plus 30 ms. With lastPts at 1,000,000 µs and a reported 990,000 µs, the
                    // frame goes out as 1,030,000 µs.
                    mBufferInfo.presentationTimeUs = lastPts + 30 * 1000;
                }
                lastPts = mBufferInfo.presentationTimeUs;
                // 硬压推送H.264数据
                if(mOutData.length > 0 && streamEngine.getStartPushTime() > 0) {
                    // Sends milliseconds since the first frame. For example, startPts 5,000,000 µs
                    // and pts 5,066,000 µs give 66.
                    streamEngine.sendH264Data(mOutData, mOutData.length, (mBufferInfo.presentationTimeUs - startPts)/1000);
                }

                // The data is already copied into mOutData, so the buffer can go back to the codec
                // before the end-of-stream check.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                // The drain ends on end of stream whether or not it was requested. An unrequested
                // one is only logged.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                        System.out.println("reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }
}
