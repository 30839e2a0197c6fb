/*
 * Runs a hardware H.264 encoder fed through an input Surface and, on its own thread, pushes every
 * encoded buffer to a BaseEngine. Each frame is timed in milliseconds from the first output. The
 * constructor configures the codec from PushParam and creates the Surface but does not start it.
 * run starts the codec and polls output until end of stream, an unexpected status or an exception.
 * stopEncode signals end of input and then stops and releases the codec, and SetBitrateOnFly
 * changes the bitrate while encoding.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeRecord extends Thread {
	private final static String		TAG				= "";
	private static final String		MIME_TYPE		= "video/avc";		// H.264 Advanced
																		// Video Coding
	private static final int		TIMEOUT_USEC	= 10000;

	private BaseEngine				streamEngine	= null;				// 推流对象
	
	private MediaCodec				encoder			= null;
	private Surface					surface			= null;

	/*
	 * 组装encodeRecord of push engine
	 */
	@TargetApi(19)  
	protected EncodeRecord(BaseEngine streamEngine, PushParam pushParam) throws Exception {
		// Any failure while building the codec releases it and is rethrown as a plain Exception
		// without a cause; the stack trace is only printed.
		try {
			MediaFormat mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, pushParam.getVideoWidth(),
					pushParam.getVideoHeight());
			mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, pushParam.getVideoBitRate());
			mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, pushParam.getVideoFrameRate());
			mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

			encoder = MediaCodec.createEncoderByType(MIME_TYPE);
			encoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			surface = encoder.createInputSurface();

			this.streamEngine = streamEngine;
		} catch (Exception e) {
			e.printStackTrace();
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
			throw new Exception();
		}
	}

	public Surface getSurface() {
		return surface;
	}

	public void stopEncode() {
		if (encoder != null) {
			// Stop and release follow the end-of-input signal at once, so run may never see an
			// end-of-stream buffer.
			encoder.signalEndOfInputStream();
			encoder.stop();
			encoder.release();
			encoder = null;
		}
	}

	@Override
	public void run() {
		// The codec is started here rather than in the constructor, so the Surface can be handed
		// out before the thread runs.
		encoder.start();
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
		Log.i(TAG, "----------------------------EncodeRecord Start--------------------------");
		boolean encoderDone = false;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		
		long startPts = 0;
		long lastPts = 0;
		
		while (!encoderDone) {
			try {
				int encoderStatus = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);

				// A timeout just polls again, so this thread waits in 10 ms steps until output or
				// end of stream arrives.
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					continue;
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					encoderOutputBuffers = encoder.getOutputBuffers();
					Log.d(TAG, "encoder output buffers changed");
					continue;
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = encoder.getOutputFormat();
					Log.d(TAG, "encoder output format changed: " + newFormat);
					continue;
				} else if (encoderStatus < 0) {
					// Any other negative status ends the loop.
					break;
				}
				ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
				if (encodedData == null) {
					Log.d(TAG, "============It's NULL. BREAK!=============");
					return;
				}

				if (info.size != 0) {
					encodedData.position(info.offset);
					encodedData.limit(info.offset + info.size);
				}

				// Codec config buffers are logged and then sent like any frame.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					Log.w(TAG, "config flag received");
				}
				
				// 发送H.264数据
				byte[] mOutData = new byte[info.size];
				encodedData.get(mOutData);

				// 如果推流引擎时间戳为0，则视为开始推流时刻
				if(streamEngine.startPushTime == 0) {
					streamEngine.startPushTime = System.currentTimeMillis();
				}
				// 取得视频流的起始帧时间戳
				if(streamEngine.startPushTime > 0 && startPts == 0) {
					startPts = info.presentationTimeUs;
				}
				//  modify video PresentationTimeUs
				if(lastPts > info.presentationTimeUs && lastPts != 0)
				{
					// A timestamp earlier than the last one becomes the last one plus 30 ms. For
					// example, 2,000,000 µs arriving after 2,010,000 µs goes out as 2,040,000 µs.
					info.presentationTimeUs = lastPts + 30*1000;
				}
				lastPts = info.presentationTimeUs;
				// 硬压推送H.264数据
				if(mOutData.length > 0 && streamEngine.startPushTime > 0) {
					// Sent time is milliseconds since the first frame, computed as (pts -
					// startPts) / 1000.
					streamEngine.sendH264Data(mOutData, mOutData.length, (info.presentationTimeUs-startPts)/1000);
				}

				boolean endOfStream = ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);

				if (endOfStream) {
					encoderDone = true;
				} else {
					encoderDone = false;
				}
				// The buffer is returned only after its bytes were copied and sent.
				encoder.releaseOutputBuffer(encoderStatus, false);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the loop, including the one thrown once stopEncode has
				// released the codec.
				encoderDone = true;
				continue;
			}
		}
		Log.i(TAG, "----------------------------EncodeRecord End--------------------------");
	}

	@TargetApi(19)  
	public void SetBitrateOnFly(final int bps) {
		Log.i(TAG, "SetBitrateOnFly bps = " + bps);
		// Ignored below API 19, or after stopEncode has cleared the encoder.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (encoder != null)) {
			Bundle b = new Bundle();
			b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
			encoder.setParameters(b);
		}
	}
}
