/*
 * Full-screen portrait photo capture that returns the saved image path to the caller. The
 * SurfaceHolder callback opens the camera when the surface is created, configures it and starts
 * the preview when the surface changes, and releases it when the surface is destroyed. The
 * previewing flag links these callbacks to the buttons, touch focus and hardware keys: it gates
 * autofocus and capture. A capture goes to pictureCallback, which rotates the image 90 degrees and
 * writes it as JPEG to a cache file. Done returns that path with TAKE_SUCCESS, cancel restarts the
 * preview, and back returns result code 2.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galmeto.priralix.R;
import com.renvonor.util.FileUtil;
import com.renvonor.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity {
	public static final int TAKE_SUCCESS = 1;
	private SurfaceView surfaceView = null; // 声明SurfaceView对象

	private SurfaceHolder surfaceHolder = null;

	private Camera camera = null; // 声明Camera对象

	private boolean previewing = false;

	private LinearLayout btnSave = null;
	private LinearLayout cancelBtn = null;
	private LinearLayout doneBtn = null;
	private static final String TAG = "CameraActivity";
	private File picture;
	final public static String FILE_PATH = "filepath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait, which matches the fixed 90-degree display orientation and image
		// rotation used below.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_camera_layout);
		setupViews();
	}

	private void setupViews() {
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview); // 获取屏幕上的SurfaceView对象
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch triggers autofocus only while the preview runs, so camera is non-null
				// whenever autoFocus is called here.
				if (event.getAction() == MotionEvent.ACTION_DOWN && previewing) {
					camera.autoFocus(null);
				}
				return true;
			}
		});
		Log.d(TAG, "surfaceView=" + surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型为仅推送
		btnSave = (LinearLayout) findViewById(R.id.save_pic);
		cancelBtn = (LinearLayout) findViewById(R.id.cancel);
		doneBtn = (LinearLayout) findViewById(R.id.done);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored unless a preview is live, which also blocks a second capture before
				// cancel restarts the preview.
				if (!previewing) {
					return;
				}
				cancelBtn.setVisibility(View.VISIBLE);
				doneBtn.setVisibility(View.VISIBLE);
				// Any earlier photo is removed before a new capture, so the file is always
				// rewritten from scratch.
				if (picture.exists()) {
					picture.delete();
				}
				takePic();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelBtn.setVisibility(View.GONE);
				doneBtn.setVisibility(View.GONE);
				// Hides the result buttons and resumes the preview so that another photo can be
				// taken.
				camera.startPreview();
				previewing = true;
			}
		});
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the absolute path of the cache file under FILE_PATH, with TAKE_SUCCESS
				// as the result code.
				intent.putExtra(FILE_PATH, picture.getAbsolutePath());
				setResult(TAKE_SUCCESS, intent);
				finish();
			}
		});
		cancelBtn.setVisibility(View.GONE);
		doneBtn.setVisibility(View.GONE);
		// Every capture reuses this one cache file, takePhoto.jpg.
		String path = FileUtil.getDiskCache(this, "takePhoto.jpg")
				.getAbsolutePath();
		picture = new File(path);
	}

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Decodes the JPEG bytes, rotates them 90 degrees to match portrait, and writes them
			// back at quality 100. A write failure is only logged, and done still returns the
			// path.
			camera.stopPreview();
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix matrix = new Matrix();
			matrix.setRotate(90);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);
			try {
				FileOutputStream out = new FileOutputStream(picture);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				Logger.e("", e);
			}
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "surfaceCallback====");
			// If attaching the preview display fails, the camera is released and set to null.
			// surfaceChanged then returns early and previewing stays false, so capture and
			// autofocus stay disabled.
			camera = Camera.open(); // 开机摄像头
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG, "====surfaceChanged");
			if (camera == null) {
				return;
			}
			List<android.hardware.Camera.Size> thumbnailSizes = camera
					.getParameters().getSupportedPreviewSizes();
			for (Camera.Size s : thumbnailSizes) {
				Log.i(TAG, "size width=" + s.width + ",height=" + s.height);
			}
			Camera.Parameters params = camera.getParameters(); // 获取相机参数对象
			params.setPictureFormat(ImageFormat.JPEG);
			// Auto focus is set only if the device lists it among its supported focus modes.
			if (params.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); // 自动补焦模式
			}
			camera.setDisplayOrientation(90); // 设置预览显示
			// The first supported picture size and the first supported preview size are used; which
			// size comes first depends on the device.
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			params.setPictureSize(pictureSizes.get(0).width,
					pictureSizes.get(0).height);
			params.setPreviewSize(thumbnailSizes.get(0).width,
					thumbnailSizes.get(0).height);
			camera.setParameters(params); // 设置相机参数
			camera.startPreview(); // 显示预览
			// Set only after startPreview, which enables capture, touch focus and the save button.
			previewing = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "====surfaceDestroyed");
			// Cleared before release, so no handler touches a released camera through the
			// previewing check.
			previewing = false;
			if (camera == null) {
				return;
			}
			camera.stopPreview(); // 停止预览
			camera.release(); // 释放照相机
			camera = null;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Camera and search keys take a photo while the preview runs, and consume the event.
		if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			takePic();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports result code 2 to the caller before finishing.
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void takePic() {
		// Capture needs a live preview. previewing is cleared right away, so repeated key presses
		// or taps take only one picture until cancel resumes the preview.
		if (!previewing) {
			return;
		}
		camera.takePicture(null, null, pictureCallback); // 进行拍照
		previewing = false;
	}
}
