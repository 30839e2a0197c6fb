/*
 * Holds one media sample for the push queue: its own copy of the first bufSize bytes, the source
 * width and height, and a frame time.
 */
package com.galmeto.engine.push;

public class SendData {

	private byte[] data;
	private int srcWidth;
	private int srcHeight;
	private long frameTime;
	private int bufSize;
	
	/**
	 * data stays null when bufSize is 0 or less; if the input is null or shorter than bufSize, the
	 * copy is skipped and the new buffer stays zero-filled.
	 */
	protected SendData(byte[] data,int bufSize,int srcWidth, int srcHeight, long frameTime){
		
		if (bufSize > 0) {
			this.data = new byte[bufSize];
		}
		
		if (this.data != null && data != null && bufSize <= data.length) {
			System.arraycopy(data, 0, this.data, 0, bufSize);
		}
		
		this.frameTime = frameTime;
		this.srcHeight = srcHeight;
		this.srcWidth = srcWidth;
		this.bufSize = bufSize;
	}

	
	public byte[] getData() {
		return data;
	}

	
	public long getFrameTime() {
		return frameTime;
	}

	
	public int getSrcWidth() {
		return srcWidth;
	}

	
	public int getSrcHeight() {
		return srcHeight;
	}
	
	public int getBufSize() {
		return bufSize;
	}
	
}
