/*
 * Holds one die's state for the roll animation: the face it ends on, a Location on screen, its
 * bitmap, its vertical step per frame, and whether it still rolls. Move changes the step, top and
 * rolling state each frame, and Dices reads them to draw.
 */
package com.renvonor.ui.advancedice;

import android.content.Context;
import android.graphics.Bitmap;

//骰子类
class Dice {

	private Face face;//骰子面
	private Location location;//骰子位置
	private Bitmap bitmap;//骰子位图
	private int step;//骰子运动步长
	private boolean isRolling;//骰子是否在转动
	private Context context;

	Dice(Context context, Bitmap bitmap, int video, int i) {
		this.context = context;
		this.bitmap = bitmap;
		this.face = new Face(video);
		// Location reads Dices.screenW, screenH and Dices.dices, so those must be set before any
		// die is built.
		this.location = new Location(context, bitmap, i);
		this.isRolling = true;
	}

	boolean isRolling() {
		return isRolling;
	}

	void setRolling(boolean rolling) {
		isRolling = rolling;
	}

	public int getLeft() {
		return location.getLeft();
	}

	public void setLeft(int left) {
		this.location.setLeft(left);
	}

	public int getTop() {
		return location.getTop();
	}

	public void setTop(int top) {
		this.location.setTop(top);
	}
	

	Face getFace() {
		return face;
	}


	int getStep() {
		return step;
	}

	void setStep(int step) {
		this.step = step;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	

	@Override
	public String toString() {
		return "Dice{" +"face=" + face +", location=" + location +", bitmap=" + bitmap + ", step=" + step +", isRolling=" + isRolling + '}';
	}
	
}
