/*
 * Captures microphone PCM on its own thread and hands each filled buffer to a push engine along
 * with a wall-clock timestamp. The constructor settles on a configuration before recording starts.
 * It falls back from 44100 to 16000 to 8000 Hz when the minimum buffer query fails, then tries
 * stereo, default and mono channel layouts in that order. run() starts the recorder and reads
 * while startRecord holds, parking in wait() while suspended, and releases the recorder when the
 * loop ends. stopThread, suspendThread and resumeThread steer that loop from other threads.
 * getSampleRate and getChannel report the settled values so an encoder can be configured to match.
 */
package com.renvonor.common.pushlive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.renvonor.util.Logger;

public class MAudioRecord extends Thread {
	private AudioRecord audioRecord;
	private int mSampleRate = 44100;
	private int mChannel = AudioFormat.CHANNEL_IN_STEREO;
	private int mSampBit = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The buffer handed to AudioRecord is the minimum size times this; for example, a minimum of
	 * 4096 bytes gives a 40960-byte buffer.
	 */
	private int nKMallocTimes = 10;// AudioRecord获取MIN_BUF的倍数
	/**
	 * Bytes requested per read() and the size of recordData, so each push carries at most this
	 * many bytes.
	 */
	private int nInputAACSize = 8192;
	private int mMinBufSize = 0;
	/**
	 * Keeps run() looping; set in the constructor and cleared only by stopThread.
	 */
	private boolean startRecord = false;
	/**
	 * While true, run() blocks in wait() before its next read; resumeThread and stopThread clear
	 * it and notify.
	 */
	private boolean threadSuspend = false;
	private long lastTime = 0;
	protected byte[] recordData;
	private BaseEngine pushEngine = null;

	public MAudioRecord(BaseEngine pushEngine) {


		// getMinBufferSize returns a non-positive error code when the rate/channel/encoding
		// combination is unsupported, which triggers the lower-rate fallbacks below.
		mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mSampBit);
		Logger.w("AudioRecord mMinBufSize: " + mMinBufSize);
		if (mMinBufSize <= 0) {
			Logger.w("AudioRecord init, change sampleRate to PushParam.PUSH_AUDIO_SAMPLERATE_16000");
			mSampleRate = 16000;
			mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mSampBit);

			if (mMinBufSize <= 0) {
				Logger.w("AudioRecord init, change sampleRate to PushParam.PUSH_AUDIO_SAMPLERATE_8000");
				mSampleRate = 8000;
				mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mSampBit);
			}
		}

		boolean isInited = false;
		// 尝试AudioFormat.CHANNEL_IN_STEREO
		try {
			// Each attempt leaves mChannel set to the layout tried, so getChannel reports the one
			// the recorder was built with.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannel, mSampBit, mMinBufSize * nKMallocTimes);
			isInited = keptIfInitialized();
		} catch (IllegalArgumentException e) {
			Logger.e("", e);
		}
		// 尝试AudioFormat.CHANNEL_IN_DEFAULT
		if (!isInited) {

			Logger.w("AudioRecord init, change channel to AudioFormat.CHANNEL_IN_DEFAULT");
			mChannel = AudioFormat.CHANNEL_IN_DEFAULT;
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannel, mSampBit, mMinBufSize * nKMallocTimes);
				isInited = keptIfInitialized();
			} catch (IllegalArgumentException e) {
				Logger.e("", e);
			}
		}
		// 尝试AudioFormat.CHANNEL_IN_MONO
		if (!isInited) {

			Logger.w("AudioRecord init, change channel to AudioFormat.CHANNEL_IN_MONO");
			mChannel = AudioFormat.CHANNEL_IN_MONO;
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannel, mSampBit, mMinBufSize * nKMallocTimes);
			} catch (IllegalArgumentException e) {
				Logger.e("", e);
			}
		}

		// The recording loop is armed here, so once start() is called run() records until
		// stopThread is called.
		startRecord = true;
		recordData = new byte[nInputAACSize];
		this.pushEngine = pushEngine;
	}

	/** True when the device initialised audioRecord; otherwise releases it and leaves it null. */
	private boolean keptIfInitialized() {
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			return true;
		}
		audioRecord.release();
		audioRecord = null;
		return false;
	}

	public BaseEngine getPushEngine() {
		return pushEngine;
	}

	public void setPushEngine(PushEngine pushEngine) {
		this.pushEngine = pushEngine;
	}

	/**
	 * Clearing threadSuspend as well lets a parked thread wake, find startRecord false and leave
	 * the loop, which releases the recorder.
	 */
	public void stopThread() {
		synchronized (this) {
			threadSuspend = false;
			startRecord = false;
			this.notify();
		}
	}

	/**
	 * Needs no notify: the flag only takes effect on the loop's next pass, before its next read.
	 */
	public void suspendThread() {
		threadSuspend = true;
	}

	public void resumeThread() {
		synchronized (this) {
			threadSuspend = false;
			this.notify();
		}
	}

	@Override
	public void run() {
		try {
			// Recording starts only from RECORDSTATE_STOPPED, the state a freshly initialised
			// recorder reports.
			int audioRecordState = audioRecord.getRecordingState();
			int size = 0;
			Logger.d("start audio record state = " + audioRecordState);
			if (audioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
				audioRecord.startRecording();
				Logger.d("----------------------------AudioRecord is start------------------------------------");
				while (startRecord) {
					synchronized (this) {
						while (threadSuspend) {
							wait();
						}
					}

					// read() returns a byte count or a negative error code, so only positive sizes
					// are pushed.
					size = audioRecord.read(recordData, 0, nInputAACSize);
					if (size > 0 && pushEngine != null) {
						long currentTime = System.currentTimeMillis();
						pushEngine.pushAudioData(recordData, size, currentTime);
					}
				}
				// After the loop the recorder and buffer are released and nulled, so this instance
				// cannot record again; PushManager builds a new one for each start.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				recordData = null;
				Logger.d("----------------------------AudioRecord is stop------------------------------------");
			} else {
				Logger.e("AudioRecord initialized is Error!!");
			}
		} catch (Exception e) {
			// Releases the recorder on any failure so the microphone is not left held.
			e.printStackTrace();
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
		}

	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannel() {
		return mChannel;
	}

}
