/*
 * Captures the screen and pushes it, with audio, to a URL through the native engine inherited from
 * BaseEngine. create checks the audio settings, rounds the video size and builds the native
 * engine. startRecord starts the native push, then the audio and video encoder threads, then
 * mirrors the display into the video encoder's surface. stopRecord undoes these steps in reverse
 * order. pushAudioData queues audio only while pushStatus is 1, which startRecord sets and
 * stopRecord changes to 2, so the calls must run as create, startRecord, stopRecord, destory.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.galmeto.engine.util.AndroidUtils;
import com.galmeto.engine.util.Shell;

@SuppressLint("NewApi")
public class ScreenRecord extends BaseEngine {

	private static String TAG = "ScreenRecorder";
	
	private MediaProjection mediaProjection;
	private Point resolution = new Point();
	private DisplayManager mDisplayManager;
	private VirtualDisplay mVirtualDisplay;
	
	private int deviceWidth;
	private int deviceHeight;
	
	private AndroidUtils androidUtils = null;

	/**
	 * Leaves mediaProjection null, so on SDK 21 and later setMediaProjection must be called before
	 * startRecord; a null context leaves every field unset.
	 */
	public ScreenRecord(Context mContext) {
		
		if (mContext != null) {
			mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();

			Display mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mDisplay.getMetrics(dm);
			deviceWidth = dm.widthPixels;
			deviceHeight = dm.heightPixels;
			mDisplay.getRealSize(resolution);

			Log.e("", "deviceWidth = " + deviceWidth + "  deviceHeight = " + deviceHeight + "  resolution.x = "
					+ resolution.x + "  resolution.y = " + resolution.y);
		}
	}

	/**
	 * Stores the projection and reads the display sizes only when both arguments are non-null.
	 */
	public ScreenRecord(Context mContext, MediaProjection mMediaProjection) {
		if (mContext != null && mMediaProjection != null) {
			this.mediaProjection = mMediaProjection;
			mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();

			Display mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mDisplay.getMetrics(dm);
			deviceWidth = dm.widthPixels;
			deviceHeight = dm.heightPixels;
			mDisplay.getRealSize(resolution);

			Log.e("", "deviceWidth = " + deviceWidth + "  deviceHeight = " + deviceHeight + "  resolution.x = "
					+ resolution.x + "  resolution.y = " + resolution.y);
		}
	}

	
	/**
	 * Returns native_create's result, or -1 when param is null or the audio channel (kind 1) or
	 * sample rate (kind 2) fails checkSupportType; on success it forces encode type 2 and keeps
	 * param for the encoders started later.
	 */
	public int create(PushParam param){
		int ret = -1;
		if (param == null) {
			Log.e(TAG, "[Record] push param is null, please input param value!");
		} 
		else {
			boolean check = PushParam.checkSupportType(param.getAudioChannel(), 1);
			if (!check) {
				Log.e(TAG, "[Record] push param audio channel is not support, please input param value again!");
			}else {
				check = PushParam.checkSupportType(param.getAudioSampleRate(), 2);
				if (!check) {
					Log.e(TAG, "[Record] push param audio sample rate is not support, please input param value again!");
				}else {
					param.setEncodeType(2);
					// Runs before native_create so that the native engine receives the rounded
					// video size.
					mediacodeSize(param);
					pushStatus = 0;
					ret = native_create(param);
					Log.e(TAG, "create recorder ret = "+ret);
					pushParam = param;
					androidUtils = new AndroidUtils();
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * The handle is zeroed even when native_destory fails, so later calls treat the engine as
	 * absent.
	 */
	public void destory(){
		
		if (engineHandle == 0) {
			Log.e(TAG, "The engine is not create, please create first!!");
		}else {
			
			pushStatus = 0;
			int ret = native_destory();
			if (ret != 0) {
				Log.e(TAG, "destoryEngine ERROR ret = " + ret);
			}
			engineHandle = 0;
		}
	}
	
	
	/**
	 * Returns 0 on success, otherwise -1; resetting startPushTime makes the next audio sample the
	 * zero point of the stream.
	 */
	public int startRecord(String pushURL){
		int result = -1;
		if(Build.VERSION.SDK_INT >= 21 && mediaProjection == null){
			Log.e(TAG, "mediaProjection is null!");
			return result;
		}
		startPushTime = 0;
		int ret = native_startPush(pushURL);
		if (ret != 0) {
			Log.e(TAG, "startPush ERROR ret = "+ret);
		}else {
			try {
				encodeAudio = new EncodeAudio(this, pushParam);
				encodeAudio.start();
				
				if(Build.VERSION.SDK_INT >= 19){
					encodeRecord = new EncodeRecord(this, pushParam);
					encodeRecord.start();
				}
				
			} catch (Exception e) {
				Log.e(TAG, "create mediacodec is error!");
				stopRecord();
				return result;
			}

			// The virtual display is created last because its target is encodeRecord's surface;
			// below SDK 19 no video encoder or display exists, so only audio is pushed.
			if(Build.VERSION.SDK_INT >= 21){
				mVirtualDisplay = mediaProjection.createVirtualDisplay("Remote Droid",
							pushParam.getVideoWidth(), pushParam.getVideoHeight(), 50, 
							DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
							encodeRecord.getSurface(), null, null);
			}else if(Build.VERSION.SDK_INT >= 19){
				mVirtualDisplay = mDisplayManager.createVirtualDisplay("Remote Droid",pushParam.getVideoWidth(), 
						pushParam.getVideoHeight(), 50, encodeRecord.getSurface(), 5);
			}
			
			pushStatus = 1;
			result = 0;
		}
		return result;
	}
	
	
	/**
	 * The virtual display is released before the video encoder stops, so nothing keeps drawing
	 * into its surface; clearing audioQueue drops audio that has not been sent.
	 */
	public void stopRecord(){
		
		if (engineHandle == 0) {
			Log.e(TAG, "The engine is not create, please create first!!");
		}else {
			
			if(Build.VERSION.SDK_INT >= 19){
				if(mVirtualDisplay != null){
					mVirtualDisplay.release();
				}
			
				if(encodeRecord != null){
					encodeRecord.stopEncode();
				}
			}
			
			if(encodeAudio != null){
				audioQueue.clear();
				encodeAudio.stopThread();
			}
			
			startPushTime = 0;
			int ret = native_stopPush();
			if (ret != 0) {
				Log.e(TAG, "stopPush ERROR ret = "+ret);
			}
			
			pushStatus = 2;
		}
	}
	
	/**
	 * Depends on androidUtils, which is set only once create's audio checks pass.
	 */
	public long getTransmitSize(){
		return androidUtils.getTotalBytes();
	}
	
	
	@Override
	public int pushAudioData(byte[] data, int dataSize, long audioTime) {
		int ret = 0;
		if (engineHandle == 0) {
			Log.e(TAG, "The engine is not create, please create first!!");
			ret = -1;
		}else {
			if (pushStatus != 1) {
				Log.e(TAG, "The engine is not start push, please wait!!");
				ret = -3;
			}else {
				
				if (startPushTime == 0) {
					startPushTime = audioTime;
				}
				audioData = new SendData(data,dataSize,0,0,audioTime - startPushTime);
				audioQueue.offer(audioData);
			}
		}
		return ret;
	}
	
	public boolean superUser(){
		return Shell.SU.available();
	}

	public void suShellRun(String cmd){
		Shell.SU.run(cmd);
	}
	
	
	// Rounds width up to a multiple of 32 and height up to a multiple of 8 for the encoder.
	private void mediacodeSize(PushParam param){
    	
    	int srcWidth = param.getVideoWidth();
    	// Example: a width of 720 leaves 720%32 = 16, so it becomes 736, while a height of 1280 is
    	// already a multiple of 8 and stays.
    	if (srcWidth%32 != 0) {
    		srcWidth += 32 - srcWidth%32;
    		param.setVideoWidth(srcWidth);
		}
    	
    	int srcHeight = param.getVideoHeight();
    	if (srcHeight%8 != 0) {
    		srcHeight += 8 - srcHeight%8;
    		param.setVideoHeight(srcHeight);
		}
    }

	public void setMediaProjection(MediaProjection mediaProjection) {
		this.mediaProjection = mediaProjection;
	}

}
