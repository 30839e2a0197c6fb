/*
 * Holds the state shared by a push session and bridges Java encoders to the native push engine
 * loaded from the pushengine library. Encoder objects kept in the protected fields hand their
 * compressed H.264 and AAC frames back through sendH264Data and sendAACData, which forward
 * straight to native calls. Native-side events arrive through messageProcess. It first routes
 * bitrate changes to whichever video encoder is active, then passes every message to the
 * registered listener. Subclasses implement pushAudioData and fill the fields, and the two bounded
 * queues carry SendData between producers and encoder threads.
 */
package com.galmeto.engine.push;

import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 
 * @ClassName: BaseEngine
 * @Description:推流基础类，定义通用函数和变量
 */
public abstract class BaseEngine {

	public interface OnPushMessageListener {
		void onPushMessage(int msgId, Object param1, Object param2);
	}

	protected int					engineHandle		= 0;
	protected EncodeRecord			encodeRecord		= null;
	protected EncodeVideo			encodeVideo			= null;
	protected EncodeAudio			encodeAudio			= null;
	protected TextureEncoder		textureEncoder		= null;

	protected SendData				videoData			= null;
	protected SendData				audioData			= null;

	protected OnPushMessageListener	mOnMessageListener	= null;

	protected int					videoBufSize		= 0;

	// 推流数据队列
	protected ArrayBlockingQueue<SendData>	videoQueue		= new ArrayBlockingQueue<SendData>(20);
	/**
	 * Each queue holds at most 20 frames. offer on a full queue returns false instead of blocking,
	 * while take blocks until a frame arrives. EncodeAudio consumes audioQueue on its own thread.
	 */
	protected ArrayBlockingQueue<SendData>	audioQueue		= new ArrayBlockingQueue<SendData>(20);
	// 推流状态
	protected long					startPushTime		= 0;

	protected int					pushStatus			= 0;

	protected PushParam				pushParam			= null;

	// 加载推流引擎的native库
	static {
		// Runs once when the class is first loaded. Every native_ method below needs this library,
		// and a missing library fails class initialisation with UnsatisfiedLinkError.
		System.loadLibrary("pushengine");
	}

	public final void setOnMessageListener(OnPushMessageListener messageListener) {
		this.mOnMessageListener = messageListener;
	}

	public static void yuvtoRBGA(byte[] yuv, int width, int height, int[] rgb) {
		native_yuvtoRBGA(yuv, width, height, rgb);
	}

	protected static native void native_yuvtoRBGA(byte[] yuv, int width, int height, int[] out);

	protected native int native_create(PushParam param);

	protected native int native_setVideoRotate(int rotate);

	protected native int native_setVideoFlip(int flip);

	protected native int native_setVideoFlipMult(int[] filp);

	protected native int native_setPushEffect(int effect);

	protected native int native_setVideoRect(MRect rect);// 设置推流视频的输出分辨率

	protected native int native_setPreviewSize(int width, int height);// 设置预览的视频分辨率

	protected native int native_setPreviewSizeFormat(int format, int width, int height);// 设置预览的视频数据格式和分辨率

	protected native int native_setMuted(boolean mute);

	protected native boolean native_isMuted();

	protected native int native_startPush(String videoType);

	protected native int native_pushVideoData(byte[] data, int len, long time);

	protected native int native_pushAudioData(byte[] data, int len, long time);

	protected native int native_stopPush();

	protected native int native_destory();

	protected native int native_getPushDelay();

	protected native int native_convertColorFormat(int mFormat, byte[] inputData, byte[] colorYuv);

	protected native int native_setRunBackGround(boolean isRun);// 推流引擎是置于后台运行

	protected native int native_setChangeBitRate(boolean isChangeBitRate);// 推流引擎是否启用动态码率

	protected native int native_setNoVideoPrePush(boolean isNoVideoPrePush);// 推流引擎是否启用无视频的预推功能

	public static native String native_getImage(int format);

	public BaseEngine() {

	}

	/**
	 * Does nothing at all when no listener is set, because the whole switch sits inside this
	 * check. Bitrate changes are therefore applied only while a listener is registered.
	 */
	public void messageProcess(int msg_id, Object param1, Object param2) {
		if (mOnMessageListener != null) {
			switch (msg_id) {
				// 码率调整：把新码率交给当前使用的硬编码器
				case 268435466: {
					// Bitrate is applied only for encode type 2. EncodeRecord takes priority when
					// it exists; otherwise push mode picks EncodeVideo for any mode but 2 and
					// TextureEncoder for mode 2. param1 must be a non-null Integer or the unboxing
					// cast throws.
					if (pushParam != null && pushParam.getEncodeType() == 2) {
						if (encodeRecord != null) {
							int mBitRate = (Integer) param1;
							encodeRecord.SetBitrateOnFly(mBitRate);
						} else if (pushParam.getPushMode() != 2) {
							if (encodeVideo != null) {
								int mBitRate = (Integer) param1;
								encodeVideo.SetBitrateOnFly(mBitRate);
							}
						} else {
							if (textureEncoder != null) {
								int mBitRate = (Integer) param1;
								textureEncoder.setBitrateOnFly(mBitRate);
							}
						}
					}
					break;
				}
			}
			// Every message, including a handled bitrate change, still reaches the listener after
			// the switch.
			mOnMessageListener.onPushMessage(msg_id, param1, param2);
		}
	}

	// 获取实时视频推流队列
	protected ArrayBlockingQueue<SendData> getVideoQueue() {
		return videoQueue;
	}

	// 获取实时音频推流队列
	protected ArrayBlockingQueue<SendData> getAudioQueue() {
		return audioQueue;
	}

	/**
	 * 硬编码推流H264数据
	 */
	public int sendH264Data(final byte[] data, final int len, final long time) {
		// Callers pass time in milliseconds from their first encoded frame. The native return code
		// is passed back unchanged.
		return native_pushVideoData(data, len, time);
	}

	/**
	 * 推流AAC数据
	 */
	protected int sendAACData(final byte[] data, final int len, final long time) {
		// EncodeAudio calls this with ADTS-framed AAC packets and ignores the return value.
		return native_pushAudioData(data, len, time);
	}

	/**
	 * 发送音频数据
	 */
	public abstract int pushAudioData(final byte[] data, final int len, final long time);

	public int getPushStatus() {
		return pushStatus;
	}

	public PushParam getPushParam() {
		return pushParam;
	}

	public long getStartPushTime() {
		return startPushTime;
	}

	public void setStartPushTime(long startPushTime) {
		// The video encoders set this on their first output frame while it is still 0. A value
		// above 0 gates whether they send frames at all.
		this.startPushTime = startPushTime;
	}

	public TextureEncoder getTextureEncoder() {
		return textureEncoder;
	}

	public Bitmap getLastImage() {
		return null;
	}

	public void setLastImage(IntBuffer pixelBuffer, int outwidth, int outheight) {

	}

	private Bitmap	lastbmp		= null;

	private IntBuffer		PixelBuffer	= null;

	private int				outwidth	= 0, outheight = 0;
}
