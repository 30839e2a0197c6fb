/*
 * Runs a hardware AAC encoder on its own thread, reading PCM frames from the engine's audio queue.
 * Each encoded frame is wrapped in a 7-byte ADTS header and handed to BaseEngine.sendAACData. The
 * constructor configures the codec from PushParam but does not start it. run starts the codec,
 * loops on the queue until stopThread clears the flag, then stops and releases the codec on the
 * same thread. encodeAudio feeds one input buffer without waiting and drains whatever output is
 * ready; the first ten encoded frames are dropped, and sent timestamps never go backwards.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeAudio extends Thread {
	private static String					TAG				= "PushEngine";

	private MediaCodec	mediaCodec			= null;
	private BaseEngine		streamEngine		= null;		// 推流对象
	/**
	 * Volatile so that run sees the flag cleared by stopThread from another thread.
	 */
	private volatile boolean	startThread			= false;	// 是否开启线程
	private SendData		audioData			= null;

	
	private byte[]	aacData			= null;

	private int				channel;								// 单音道/立体声
	/**
	 * AAC sampling frequency index written into each ADTS header.
	 */
	private int				samplingRateKey;						// 音频采样率对应的码值
	
	/**
	 * Highest presentation time seen after the first ten frames, in microseconds. Every sent
	 * packet carries it divided by 1000.
	 */
	private long	lastPts = 0;
	
	/**
	 * Counts encoded output frames; frames 1 to 10 are not sent.
	 */
	int audioCount = 0;

	// 构造函数
	protected EncodeAudio(BaseEngine streamEngine, PushParam pushParam) throws Exception {
		Log.i(TAG, "EncodeAudio");
		this.streamEngine = streamEngine;
		aacData = new byte[8 * 1024];	//申请8K空间
		
		samplingRateKey = determineSamplingRateKey(pushParam.getAudioSampleRate());	
		channel = pushParam.getAudioChannel();
		
	    // 保险起见对硬编码进行判断
		CodecManager.Codec[] codes = CodecManager.findEncodersForMimeType(CodecManager.AAC_MIME_TYPE);
		if (null == codes || codes.length <= 0) {
			Log.e(TAG, "The Hard audio encode is not support!");
			throw new Exception();
		}
		mediaCodec = MediaCodec.createEncoderByType(CodecManager.AAC_MIME_TYPE);
		MediaFormat mediaFormat = new MediaFormat();
		mediaFormat.setString(MediaFormat.KEY_MIME, CodecManager.AAC_MIME_TYPE);
		mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, pushParam.getAudioChannel());
		mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, pushParam.getAudioSampleRate());
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, pushParam.getAudioBitRate());
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,8 * 1024);
		// If configure fails, the codec is released here, because the caller gets no object to
		// release it through.
		try {
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			mediaCodec.release();
			mediaCodec = null;
			throw e;
		}
		Log.i(TAG, "Audio MediaCodec create success!! Code name = " + ",  Channel = " + pushParam.getAudioChannel()
				+ ",  SampleRate = " + pushParam.getAudioSampleRate() + ",  mimeType = " + CodecManager.AAC_MIME_TYPE);
		boolean isSuccess = true;
		if (!isSuccess) {
			Log.e(TAG, "The Hard audio encode is not support!");
			throw new Exception();
		}
		// The flag is set before the thread starts, so run enters its loop immediately.
		startThread = true;
		return;
	}

	public void stopThread() {
		Log.i(TAG, "EncodeAudio: stopThread");
		startThread = false;
		// An empty frame wakes a run loop blocked in take. run skips it because its size is 0,
		// then sees the cleared flag. If the queue is full the offer is dropped, and the interrupt
		// still wakes take.
		SendData sendData = new SendData(null, 0, 0, 0, 0);
		streamEngine.getAudioQueue().offer(sendData);
		interrupt();
		return;
	}

	@Override
	public void run() {
		Log.i(TAG, "----------------------------EncodeAudio: MediaCodec Encode audio Start--------------------------");
        if(mediaCodec == null || streamEngine == null)
            return;
        mediaCodec.start();
        
        lastPts = 0;
        
        while (startThread) {
        	try {
				// Blocks until a frame arrives. When interrupted, audioData is null, the frame is
				// skipped and the loop re-checks startThread.
				audioData = streamEngine.getAudioQueue().take();
			} catch (InterruptedException e) {
				Log.e(TAG, "MediaCodec get audio data ERROR!!!");
				e.printStackTrace();
			}
        	if(null == audioData || audioData.getBufSize() <= 0) {
        		audioData = null;
        		continue;
        	}
        	
        	// Frame time is multiplied by 1000 for the codec and divided by 1000 again when sent,
        	// so sendAACData receives the same unit SendData carries.
        	encodeAudio(audioData.getData(), audioData.getFrameTime()*1000);	
            
        	audioData = null;
        }
        mediaCodec.stop();
        mediaCodec.release();
        mediaCodec = null;
        Log.i(TAG, "----------------------------MediaCodec Encode audio Stop---------------------------");
        return;
	}
	
	public int encodeAudio(byte[] data, long ntpTime) {
        try
        {
        	if(mediaCodec != null)
            {
        		ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
               
                // A timeout of 0 means no wait. If every input buffer is busy, this frame is
                // dropped, while pending output is still drained.
                int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0)
                {
                	ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    // A frame larger than the input buffer throws here and is dropped by the catch
                    // below.
                    inputBuffer.put(data);
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, ntpTime, 0);
                }
                
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                
                // Drains every output buffer ready now. Any negative status, including a
                // buffers-changed notice, ends the drain, and the output array is fetched again on
                // the next call.
                while (outputBufferIndex >= 0)
                {
                	ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    
                    audioCount++;
                    // lastPts only moves forward, so a packet whose timestamp goes backwards is
                    // sent with the previous time.
                    if(audioCount > 10 && (lastPts == 0 || lastPts < bufferInfo.presentationTimeUs) )
                    	lastPts = bufferInfo.presentationTimeUs;
                    
                    int outBitsSize  = bufferInfo.size;
                    // Seven bytes are reserved at the front for the ADTS header, ahead of the
                    // encoded payload.
                    int outPacketSize = outBitsSize + 7;

                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + outBitsSize);

                    byte[] outData = new byte[outPacketSize];
                    addADTStoPacket(outData, outPacketSize);
                    outputBuffer.get(outData, 7, outBitsSize);
                    
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.clear();
                    
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    // This dequeue overwrites bufferInfo. That is why the timestamp was saved in
                    // lastPts and the payload copied into outData before it.
                    outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    
                    if(audioCount > 10 && outData.length > 0) {
                    	streamEngine.sendAACData(outData, outData.length, lastPts/1000);
                    }
                }
            }
        }
        catch (Exception e)
        {
        	Log.e(TAG, "MediaCodec encode audio data ERROR!!!");
            e.printStackTrace();
        }
		// Always returns 0, including after an error.
		return 0;
	}
	
	/**
	 * Writes a 7-byte ADTS header. Byte 2 holds profile minus one in its top two bits, followed by
	 * the four-bit sampling index. The three-bit channel count is split across bytes 2 and 3, and
	 * the 13-bit frame length, header included, is spread over bytes 3 to 5. For a 107-byte stereo
	 * packet, byte 3 is 128, byte 4 is 13 and byte 5 is 127.
	 */
	private void addADTStoPacket(byte[] packet, int packetLen) {
	    int profile = 2; // AAC LC  
	    int freqIdx = samplingRateKey; // 4: 44100Hz  
	    int chanCfg = channel;
	    
	    // fill in ADTS data  
	    packet[0] = (byte) 0xFF;  
	    packet[1] = (byte) 0xF9;  
	    packet[2] = (byte) (((profile-1) << 6) + (freqIdx << 2) +(chanCfg >> 2));  
	    packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));  
	    packet[4] = (byte) ((packetLen & 0x7FF) >> 3);  
	    packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);  
	    packet[6] = (byte) 0xFC;  
	} 
	
	/**
	 * 基于AAC标准对采样率进行码值编码
	 * @param samplingRate
	 * @return
	 */
	private int determineSamplingRateKey(int samplingRate) {
		// Maps a rate in Hz to the AAC sampling frequency index. Any rate not listed falls back to
		// 4, the index for 44100 Hz.
		int key = 0;
		switch (samplingRate) {
		case 7350:
			key = 0x0c;
			break;
		case 8000:
			key = 0x0b;
			break;
		case 11025:
			key = 0x0a;
			break;
		case 12000:
			key = 0x09;
			break;
		case 16000:
			key = 0x08;
			break;
		case 22050:
			key = 0x07;
			break;
		case 24000:
			key = 0x06;
			break;
		case 32000:
			key = 0x05;
			break;
		case 44100:
			key = 0x04;
			break;
		case 48000:
			key = 0x03;
			break;
		case 64000:
			key = 0x02;
			break;
		case 88200:
			key = 0x01;
			break;
		case 96000:
			key = 0x00;
			break;
		default:
			key = 0x04;
			break;
		}
		return key;
	}
}
