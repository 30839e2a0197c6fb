/*
 * Runs one hardware H.264 MediaCodec encoder on its own thread for a BaseEngine. The constructor
 * tries each encoder and each of its color formats until one configures, and it throws if none
 * does. run() then takes raw frames from the engine's video queue, converts them with the engine's
 * native color conversion into one reused buffer, and passes them to encodeVideo. encodeVideo
 * feeds the codec and hands every encoded packet back through sendH264Data. The codec lives from
 * construction until the end of run(), so the parameter setters only have an effect while it
 * exists.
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

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeVideo extends Thread {
	private static String TAG = "";

	private boolean startThread = false;
	private SendData videoData = null;
	private MediaCodec mediaCodec;

	private byte[] dstData = null;

	private BaseEngine streamEngine;

	private int frameRate = 0;
	private int colorFormat = 0;

	/**
	 * Largest output presentation time seen so far, in microseconds; packets are sent with this
	 * value, so timestamps passed to the engine never go backwards.
	 */
	private long lastPts = 0;

	protected EncodeVideo(BaseEngine engine, PushParam pushParam)
			throws Exception {
		boolean status = false;
		frameRate = pushParam.getVideoFrameRate();
		streamEngine = engine;
		CodecManager.Codec[] mediaCodecs = CodecManager
				.findEncodersForMimeType(CodecManager.H264_MIME_TYPE);

		if (mediaCodecs != null && mediaCodecs.length > 0) {
			for (int i = 0; i < mediaCodecs.length; i++) {
				// The !status test means that once one codec and format pair configures, no later
				// pass of the outer loop runs its body, so the first working pair stays in
				// mediaCodec and colorFormat.
				for (int j = 0; j < mediaCodecs[i].formats.length && !status; j++) {
					try {
						colorFormat = mediaCodecs[i].formats[j];
						mediaCodec = MediaCodec
								.createByCodecName(mediaCodecs[i].name);
						MediaFormat mFormat = MediaFormat.createVideoFormat(
								CodecManager.H264_MIME_TYPE,
								pushParam.getVideoWidth(),
								pushParam.getVideoHeight());
						mFormat.setInteger(MediaFormat.KEY_BIT_RATE,
								pushParam.getVideoBitRate());
						mFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
								pushParam.getVideoFrameRate());
						mFormat.setInteger(
								MediaFormat.KEY_COLOR_FORMAT,
								colorFormat);
						// The key frame interval is given in seconds, so a sync frame is requested
						// every 10 seconds unless RequestKeyFrameSoon asks for one earlier.
						mFormat.setInteger(
								MediaFormat.KEY_I_FRAME_INTERVAL, 10);
						mediaCodec.configure(mFormat, null, null,
								MediaCodec.CONFIGURE_FLAG_ENCODE);
						status = true;
					} catch (Exception e) {
						e.printStackTrace();
						// The partly set up codec is released so that the next candidate starts
						// from a fresh instance.
						if (mediaCodec != null) {
							mediaCodec.release();
							mediaCodec = null;
						}
					}
				}
			}

			if (!status) {
				Log.e(TAG, "The Hard video encode is not support!");
				throw new Exception();
			}
		} else {
			Log.e(TAG, "The Hard video encode is not support!");
			throw new Exception();
		}
		startThread = true;
	}

	public void stopThread() {
		startThread = false;
		// A SendData with null data and zero sizes is queued so that a take() blocked in run()
		// returns and the loop can see the cleared flag; interrupt() wakes the same wait.
		SendData data = new SendData(null, 0, 0, 0, 0);
		streamEngine.getVideoQueue().offer(data);
		interrupt();
	}

	@Override
	public void run() {
		Log.i(TAG,
				"----------------------------MediaCodec Encode Video Start--------------------------");
		if (mediaCodec != null && streamEngine != null) {
			mediaCodec.start();
			int i = 0;
			lastPts = 0;
			while (startThread) {
				try {
					// If take() is interrupted, videoData stays null from the previous pass, so
					// this iteration encodes nothing and the loop re-checks startThread.
					videoData = streamEngine.getVideoQueue().take();
				} catch (InterruptedException e1) {
					Log.e(TAG, "MediaCodec get data ERROR!!!");
					e1.printStackTrace();
				}
				// Allocated once from the engine's videoBufSize, which PushEngine sets to
				// width*height*3/2 of the aligned size, for example 384x640 gives 368640 bytes.
				if (dstData == null) {
					dstData = new byte[streamEngine.videoBufSize];
				}
				if (videoData != null && videoData.getBufSize() > 0) {
					streamEngine.native_convertColorFormat(
							streamEngine.videoBufSize, videoData.getData(),
							dstData);
					// Frame times arrive in milliseconds relative to the start of the push and are
					// scaled to the microseconds MediaCodec expects, so 40 ms becomes 40000 us.
					encodeVideo(dstData, i, videoData.getFrameTime() * 1000);
					i++;
				}
				videoData = null;
			}

			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
			Log.i(TAG,
					"----------------------------MediaCodec Encode Video Stop---------------------------");
		}
	}

	/**
	 * Uses zero timeouts throughout. If no input buffer is free, the frame is not queued. All
	 * output that is already ready is drained before returning. Always returns 0, including after
	 * an error is caught.
	 */
	public int encodeVideo(byte[] pBuffer, int generateIndex, long ptsTime) {
		try {
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(pBuffer);
				mediaCodec.queueInputBuffer(inputBufferIndex, 0,
						pBuffer.length, ptsTime, 0);
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				// This keeps the maximum, so an output at 40000 us followed by one at 33000 us
				// sends both packets with 40 ms.
				if (lastPts == 0 || lastPts < info.presentationTimeUs) {
					lastPts = info.presentationTimeUs;
				}
				byte[] mOutData = new byte[info.size];
				outputBuffer.get(mOutData);
				Log.e(TAG, "MEDIACODEC VIDEO size =" + mOutData.length
						+ "   ptsTime = " + lastPts / 1000);
				if (mOutData.length > 0) {
					streamEngine.sendH264Data(mOutData,
							mOutData.length, lastPts / 1000);
				}
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec
						.dequeueOutputBuffer(info, 0);
			}
		} catch (Throwable t) {
			Log.e(TAG, "MediaCodec encode video data ERROR!!!");
			t.printStackTrace();
		}
		return 0;
	}

	private long computePresentationTime(int frameIndex) {
		// Maps a frame index to microseconds plus a fixed 132; for example frame 30 at 15 fps
		// gives 2000000 + 132.
		return 1000000 * frameIndex / frameRate + 132;
	}

	public int getColorFormat() {
		// Maps the chosen codec color format onto one of two engine format codes: one for the
		// planar YUV420 family and one for the semi-planar family. It returns 0 for anything else,
		// which PushEngine treats as unsupported and answers by falling back to encode type 1.
		int colorFormatSet = 0;
		if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
				|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
			colorFormatSet = 1342179345;
		else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
				|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
				|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
			colorFormatSet = 1879048195;
		}
		return colorFormatSet;
	}

	private void getOutputFormat() {
		MediaFormat mFormat = mediaCodec.getOutputFormat();
		Log.e(TAG,
				"MediaCodec MediaFormat width = "
						+ mFormat.getInteger(MediaFormat.KEY_WIDTH)
						+ ",  heigth = "
						+ mFormat.getInteger(MediaFormat.KEY_HEIGHT)
						+ ",  color-format = "
						+ mFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
						+ ",  slice-height = "
						+ mFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT)
						+ ",  mime = "
						+ mFormat.getInteger(MediaFormat.KEY_MIME)
						+ ",  stride = "
						+ mFormat.getInteger(MediaFormat.KEY_STRIDE));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void SetBitrateOnFly(int bps) {
		Log.i(TAG, "SetBitrateOnFly bps = " + bps);
		// Only on KitKat and later; it does nothing before the constructor succeeds or after run()
		// has released the codec.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if (mediaCodec != null) {
				Bundle bitrateBundle = new Bundle();
				bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE,
						bps);
				mediaCodec.setParameters(bitrateBundle);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void RequestKeyFrameSoon() {
		Log.i(TAG, "RequestKeyFrameSoon");
		// Same version and null guards as SetBitrateOnFly; the codec decides when the sync frame
		// actually appears.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Bundle cmd = new Bundle();
			cmd.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			if (mediaCodec != null) {
				mediaCodec.setParameters(cmd);
			}
		}
	}
}
