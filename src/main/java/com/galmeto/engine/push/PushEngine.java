/*
 * Wraps a native push engine and manages the life of a push session. createEngine validates a
 * PushParam, may prepare hardware encoding, and creates the native side. startPush starts the Java
 * audio and video encoders when the encode type is 2, then starts the native push. pushVideoData
 * and pushAudioData route frames either into the queues those encoders read or straight to native
 * calls. stopPush tears the encoders down. pushStatus moves from 0 (created) to 1 (pushing) to 2
 * (stopped) and decides whether frames are accepted. In hardware mode the first audio frame sets
 * startPushTime, the base for all relative timestamps, so video is refused until audio arrives.
 */
package com.galmeto.engine.push;

import android.os.Build;
import android.util.Log;

import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.util.AndroidUtils;

import java.util.Arrays;

public class PushEngine extends BaseEngine {

	private static String TAG = "PushEngine";

	/**
	 * Volatile because the background feeder thread reads it; setting it false ends that thread's
	 * loop.
	 */
	private volatile boolean runBackGround = false;

	/**
	 * Identifies the current feeder thread; a thread that is no longer referenced here exits on
	 * its next check.
	 */
	private volatile Thread bgThread = null;

	/**
	 * Zero-filled YUV 4:2:0 frame at preview size, width*height*3/2 bytes (1280x720 gives
	 * 1382400), queued while the app is in the background.
	 */
	private byte[] blackBuf = null;

	private AndroidUtils androidUtils = null;

	public PushEngine() {
	}

	/**
	 * Returns -1 for a null or unsupported param, otherwise the native_create result. Push mode 2
	 * forces encode type 2 and needs API 18. hardEncodeInit may downgrade the encode type to 1 and
	 * may enlarge the video size before the native side sees the param.
	 */
	public int createEngine(PushParam param) {
		int result = 0;
		Log.i(TAG, "PushEngine createEngine");
		System.out.println("PushEngine createEngine");
		if (param == null) {
			Log.e(TAG, "[PUSH] push param is null, please input param value!");
			return -1;
		} else {
			boolean typeCheak = PushParam.checkSupportType(
					param.getAudioChannel(), 1);

			if (!typeCheak) {
				Log.e(TAG,
						"[PUSH] push param audio channel is not support, please input param value again!");
				return -1;
			}

			typeCheak = PushParam.checkSupportType(
					param.getAudioSampleRate(), 2);
			if (!typeCheak) {
				Log.e(TAG,
						"[PUSH] push param audio sample rate is not support, please input param value again!");
				return -1;
			}

			typeCheak = PushParam.checkSupportType(
					param.getVideoFormat(), 3);
			if (!typeCheak) {
				Log.e(TAG,
						"[PUSH] push param video format is not support, it support NV21, please input param value again!");
				return -1;
			}

			// Default destination format; hardEncodeInit overwrites it with the code matching the
			// hardware encoder's color format.
			param.setDstVideoFormat(1342179345);

			if (param.getPushMode() == 2) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
					Log.e(TAG,
					"[PUSH] push param push mode smooth is not support, the android sdk is too less!");
					return -1;
				}
				param.setEncodeType(2);
			}

			// This test is made before hardEncodeInit can downgrade the encode type, so blackBuf
			// is allocated whenever type 2 was requested, and it is sized from the preview, not
			// from the aligned video.
			if (param.getEncodeType() == 2) {
					hardEncodeInit(param);
					int bufSize = param.getPreviewHeight()
							* param.getPreviewWidth() * 3 / 2;
					blackBuf = new byte[bufSize];
			}

			pushStatus = 0;
			int engineStatus = native_create(param);
			if (engineStatus != 0) {
				result = engineStatus;
			}
			pushParam = param;
			androidUtils = new AndroidUtils();
		}
		Log.e(TAG, "PushEngine createEngine ret = " + result
				+ "       engineHandle = " + engineHandle);
		System.out.println("PushEngine createEngine ret = " + result
				+ "       engineHandle = " + engineHandle);
		return result;
	}

	public int destoryEngine() {
		Log.i(TAG, "PushEngine destoryEngine");
		System.out.println("PushEngine destoryEngine");
		int engineStatus = 0;
		int result = 0;
		// The handle is cleared even when native_destory fails, so a second call does nothing and
		// returns 0.
		if (engineHandle != 0) {
			pushStatus = 0;
			engineStatus = native_destory();
			if (engineStatus != 0) {
				result = engineStatus;
				Log.e(TAG, "PushEngine destoryEngine ERROR ret = " + result);
				System.out.println("PushEngine destoryEngine ERROR ret = "
						+ result);
			}
			engineHandle = 0;
		}
		return result;
	}

	public boolean isSupportHWEncode() {
		// Reflects the encode type after any downgrade made in createEngine.
		if (pushParam != null
				&& pushParam.getEncodeType() == 2)
			return true;
		else
			return false;
	}

	/**
	 * @param urlPush
	 * 
	 * @return start push success or fail
	 */
	public int startPush(String urlPush) {
		// The return value starts at -1, so a missing engine or an empty URL returns -1. A failure
		// to build an encoder returns -2; otherwise the native result is returned.
		int engineStatus = -1;
		int result = 0;
		Log.i(TAG, "PushEngine startPush");
		System.out.println("PushEngine startPush");
		if (engineHandle == 0) {
			Log.e(TAG,
					"PushEngine[ startPush ] The engine is not create, please create first!!");
			System.out
					.println("PushEngine[ startPush ] The engine is not create, please create first!!");
		} else if (urlPush == null || "".equalsIgnoreCase(urlPush)) {
			Log.e(TAG, "PushEngine[PUSH] push url can not null!");
			System.out.println("PushEngine[PUSH] push url can not null!");
		} else {
			if (pushParam.getEncodeType() == 2) {
				try {
					// Encoders are started before native_startPush. Mode 2 uses a TextureEncoder
					// instead of an EncodeVideo thread. If construction throws, the already
					// started audio thread is stopped and its queue emptied.
					encodeAudio = null;
					encodeAudio = new EncodeAudio(this, pushParam);
					encodeAudio.start();
					if (pushParam.getPushMode() != 2) {
						encodeVideo = new EncodeVideo(this, pushParam);
						encodeVideo.start();
					} else {
						textureEncoder = new TextureEncoder();
					}
				} catch (Exception e) {
					if (encodeAudio != null) {
						audioQueue.clear();
						encodeAudio.stopThread();
						encodeAudio = null;
					}
					Log.e(TAG, "PushEnginestartPush hard encode is error!");
					System.out
							.println("PushEnginestartPush hard encode is error!");
					return -2;
				}
			}
			// Reset so that the first audio frame of this session sets a new timestamp base.
			startPushTime = 0;
			Log.i(TAG, "before PushEngine native_startPush");
			System.out.println("before PushEngine native_startPush");
			engineStatus = native_startPush(urlPush);
			Log.i(TAG, "after PushEngine native_startPush");
			System.out.println("after PushEngine native_startPush");
			if (engineStatus != 0) {
				result = engineStatus;
				Log.e(TAG, "PushEngine startPush ERROR ret = " + result);
				System.out.println("PushEngine startPush ERROR ret = " + result);
			} else {

				pushStatus = 1;
			}
		}
		return engineStatus;
	}

	// stop push
	public int stopPush() {
		int result = 0;
		Log.i(TAG, "PushEngine stopPush");
		System.out.println("PushEngine stopPush");
		if (engineHandle == 0) {
			Log.e(TAG,
					"PushEngine[ stopPush ] The engine is not create, please create first!!");
			System.out
					.println("PushEngine[ stopPush ] The engine is not create, please create first!!");
			result = -1;
		} else {
			// Set first so that pushVideoData and pushAudioData return -3 while the encoders stop.
			// Each queue is cleared before stopThread, so the stop marker is the next item taken.
			pushStatus = 2;
			if (pushParam.getEncodeType() == 2) {
				if (pushParam.getPushMode() == 2 && textureEncoder != null) {
					textureEncoder.stopRecording();
					textureEncoder = null;
				} else if (encodeVideo != null) {
					videoQueue.clear();
					encodeVideo.stopThread();
				}
				if (encodeAudio != null) {
					audioQueue.clear();
					encodeAudio.stopThread();
				}
				
			}
			
			// Ends any background feeder loop.
			runBackGround = false;
			startPushTime = 0;
			int engineStatus = native_stopPush();
			if (engineStatus != 0) {
				result = engineStatus;
				Log.e(TAG, "PushEngine stopPush ERROR ret = " + result);
				System.out.println("PushEngine stopPush ERROR ret = " + result);
			}else{
				pushStatus = 2;
			}
			Log.e(TAG, "leave stopPush, textureEncoder=" + textureEncoder);
			System.out.println("leave stopPush, textureEncoder=" + textureEncoder);
		}
		return result;
	}

	/**
	 * Background feeder that ticks every 60 ms (about 16 per second). In mode 2 with a texture
	 * encoder it gives that encoder a rising index; otherwise it queues blackBuf with a timestamp
	 * taken from the wall clock minus startPushTime.
	 */
	protected class RunTextureVideo implements Runnable {
		private int baseTime = 60;
		private int index = 0;
		
		public RunTextureVideo() {
			index = 1;
		}
		@Override
		public void run() {
			// A thread started by a later setRunBackGround replaces bgThread, so an older thread
			// leaves after its current sleep.
			while (runBackGround && bgThread == Thread.currentThread()) {
				if (pushParam.getPushMode() == 2 && textureEncoder != null) {
					textureEncoder.bgFrameAvailable(index++, baseTime);
				} else {
					byte[] buf = blackBuf;
					videoData = new SendData(buf, buf.length, 0, 0,
							System.currentTimeMillis() - startPushTime);
					videoQueue.offer(videoData);
				}
				try {
					Thread.sleep(baseTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns -1 without an engine and -3 when not pushing. In hardware mode it returns -2 until
	 * audio has set startPushTime; otherwise it returns 0 or the native result. In mode 2 the
	 * frame is not used. Example: startPushTime 1000 and frameTime 1040 queue a time of 40.
	 */
	public int pushVideoData(byte[] pVideoData, long frameTime) {
		int result = 0;
		if (engineHandle == 0) {
			Log.e(TAG,
					"pushVideoData: The engine is not create, please create first!!");
			result = -1;
		} else if (pushStatus != 1) {
			Log.e(TAG,
					"pushVideoData: The engine is not start push, please wait!!");
			result = -3;
		} else if (pushParam.getPushMode() != 2) {
			if (pushParam.getEncodeType() == 2 && encodeVideo != null) {
				if (startPushTime == 0) {
					result = -2;
				} else {
					videoData = new SendData(pVideoData, pVideoData.length,
							0, 0, frameTime - startPushTime);
					videoQueue.offer(videoData);
				}
			} else {
				result = native_pushVideoData(pVideoData, 0, frameTime);
				if (result != 0) {
					Log.e(TAG, "pushVideoData ERROR ret = " + result);
				}
			}
		}

		return result;
	}

	@Override
	public int pushAudioData(byte[] pAudioData, int len, long frameTime) {
		int result = 0;
		if (engineHandle == 0) {
			Log.e(TAG,
					"pushAudioData: The engine is not create, please create first!!");
			result = -1;
		} else if (pushStatus != 1) {
			Log.e(TAG,
					"pushAudioData: The engine is not start push, please wait!!");
			result = -3;
		} else {
			// When muted, len zero bytes replace the input, so audio timing keeps flowing while
			// the content is silent.
			if (isPushMuted()) {
				pAudioData = new byte[len];
				Arrays.fill(pAudioData, (byte) 0);
			}
			if (pushParam.getEncodeType() == 2 && encodeAudio != null) {
				// The first accepted audio frame defines time zero for both queues.
				if (startPushTime == 0) {
					startPushTime = frameTime;
				}
				audioData = new SendData(pAudioData, len, 0, 0, frameTime
						- startPushTime);
				audioQueue.offer(audioData);
			} else {
				result = native_pushAudioData(pAudioData, len, frameTime);
				if (result != 0) {
					Log.e(TAG, "pushAudioData ERROR ret = " + result);
				}
			}
		}
		return result;
	}

	/**
	 * param set
	 */

	public int setChangeBitRate(boolean isToChangeBR) {
		int engineStatus = native_setChangeBitRate(isToChangeBR);
		int result = 0;
		if (engineStatus != 0) {
			result = engineStatus;
			Log.e(TAG, "setChangeBitRate ERROR ret = " + result);
		}
		return result;
	}

	public int setNoVideoPrePush(boolean isNoVideoPrePush) {
		int engineStatus = native_setNoVideoPrePush(isNoVideoPrePush);
		int result = 0;
		if (engineStatus != 0) {
			result = engineStatus;
			Log.e(TAG, "setNoVideoPrePush ERROR ret = " + result);
		}
		return result;
	}

	public int setPushMuted(boolean isMuted) {
		int engineStatus = native_setMuted(isMuted);
		int result = 0;
		if (engineStatus != 0) {
			result = engineStatus;
			Log.e(TAG, "setPushMuted ERROR ret = " + result);
		}
		return result;
	}

	public long getTransmitSize() {
		long size = androidUtils.getTotalBytes();
		return size;
	}

	public boolean isPushMuted() {
		return native_isMuted();
	}

	public void setVideoFlip(int flip) {
		// Only the values 0, 2 and 4 reach native code; any other value is ignored without an
		// error.
		if (flip == 2
				|| flip == 4
				|| flip == 0) {
			native_setVideoFlip(flip);
		}
	}

	public void setVideoFlipMult(int[] flip) {
		if (flip != null && flip.length != 0) {
			native_setVideoFlipMult(flip);
		}
	}

	public int setVideoRect(MRect rect) {
		return native_setVideoRect(rect);
	}

	public int setVideoRotate(int flip) {
		return native_setVideoRotate(flip);
	}

	public int setPreviewSize(int w, int h) {
		// Resizing keeps background frames matched to the new preview size.
		if (pushParam.getEncodeType() == 2) {
			int bufSize = w * h * 3 / 2;
			blackBuf = new byte[bufSize];
		}
		return native_setPreviewSize(w, h);
	}

	/**
	 * Acts only while pushing, and returns 0 without any change when the state is already the
	 * requested one. Entering the background with encode type 2 starts a new feeder thread;
	 * leaving it only clears the flag, which ends the thread.
	 */
	public int setRunBackGround(boolean isBackGround) {
		Log.i(TAG, "enter setRunBackGround, isBackGround = " + isBackGround);
		System.out.println("enter setRunBackGround, isBackGround = "
				+ isBackGround);
		int status = 0;
		if (pushStatus == 1) {
			if (runBackGround == isBackGround) {
				return status;
			} else {
				runBackGround = isBackGround;
			}
			if (runBackGround
					&& pushParam.getEncodeType() == 2) {
				Runnable runTextureVideo = new RunTextureVideo();
				Thread t = new Thread(runTextureVideo);
				bgThread = t;
				t.start();
			}

			// A texture encoder also receives the change, so it can switch between camera frames
			// and the feeder's ticks.
			if (textureEncoder != null) {
				textureEncoder.setBackGround(runBackGround);
			}
			status = native_setRunBackGround(isBackGround);
		}
		return status;
	}

	public void setEffect(int type, EffectParam srcParam) {
		native_setPushEffect(type);
		// The texture encoder gets the effect sized to the pushed video, not the preview.
		if (textureEncoder != null && pushParam != null) {
			textureEncoder.setEffectProgram(type, pushParam.getVideoWidth(),
					pushParam.getVideoHeight(), srcParam);
		}
	}

	public int setPreviewSizeFormat(int width, int height, int format) {
		return native_setPreviewSizeFormat(width, height, format);
	}

	public int getPushDelay() {
		// 网络延时
		return native_getPushDelay();
	}

	public void setBeauty(float beauty) {
		if (textureEncoder != null) {
			textureEncoder.setBeauty(beauty);
		}
	}

	/**
	 * Falls back to encode type 1 in four cases: below KitKat outside mode 2, when MediaCodec
	 * cannot be loaded, when encoder construction throws, or when the chosen color format maps to
	 * 0. Width is rounded up to a multiple of 32 and height to a multiple of 16. For example
	 * 360x640 becomes 384x640, and a given rect has its right and bottom edges extended by the
	 * same amounts.
	 */
	private void hardEncodeInit(PushParam pushParam) {
		Log.i(TAG, "hardEncodeInit");
		System.out.println("hardEncodeInit");
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT && pushParam.getPushMode() != 2) {
			Log.i(TAG,
					"Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
			System.out
					.println("Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
			pushParam.setEncodeType(1);
		} else {
			try {
				Class.forName("android.media.MediaCodec");
				Log.i(TAG, "Phone supports the MediaCoded API");
			} catch (ClassNotFoundException e) {
				Log.i(TAG, "Phone does not support the MediaCodec API");
				pushParam.setEncodeType(1);
				return;
			}

			// align width to 32 and height to 16 for the hardware encoder
			MRect rect = pushParam.getVideoRect();
			int w = 0;
			int h = 0;
			int num = 0;
			if (rect != null) {
				w = rect.right - rect.left;
				if (w % 32 != 0) {
					num = w % 32;
					rect.right += (32 - num);
					w += (32 - num);
					pushParam.setVideoWidth(w);
				}
				h = rect.bottom - rect.top;
				if (h % 16 != 0) {
					num = h % 16;
					h = h + 16 - num;
					rect.bottom += (16 - num);
					pushParam.setVideoHeight(h);
				}
			} else {
				w = pushParam.getVideoWidth();
				if (w % 32 != 0) {
					w += (32 - w % 32);
					pushParam.setVideoWidth(w);
				}

				h = pushParam.getVideoHeight();
				if (h % 16 != 0) {
					h += (16 - h % 16);
					pushParam.setVideoHeight(h);
				}
			}
			if (pushParam.getPushMode() != 2) {
				try {
					// This instance only probes the color format and is not started; startPush
					// builds the one that runs.
					encodeVideo = new EncodeVideo(this, pushParam);
				} catch (Exception e) {
					pushParam.setEncodeType(1);
					return;
				}
				// Read by EncodeVideo.run() to size its conversion buffer, so it must use the
				// aligned dimensions.
				videoBufSize = w * h * 3 / 2;
				int format = encodeVideo.getColorFormat();
				if (format != 0) {
					pushParam.setDstVideoFormat(format);
				} else {
					Log.e(TAG,
							"hard encode video color is not support, using soft encode !");
					pushParam.setEncodeType(1);
				}
			}
		}
	}
}
