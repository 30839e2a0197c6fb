/*
 * Wraps a KKImage bound to a GLSurfaceView so that a camera preview is drawn through a selectable
 * filter. setCamera, setPushEngine and the rotation and flip setters pass straight through to that
 * KKImage. setEffectType builds a filter from an EffectParam code and installs it. That filter is
 * the shared state that setParameter and the bright, strength and beauty setters then adjust, so
 * those calls only take effect after an effect type has been chosen.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galmeto.engine.live.lib.KKImage;
import com.galmeto.engine.live.lib.KKImageBluesFilter;
import com.galmeto.engine.live.lib.KKImageContrastFilter;
import com.galmeto.engine.live.lib.KKImageCrossProcessFilter;
import com.galmeto.engine.live.lib.KKImageFilter;
import com.galmeto.engine.live.lib.KKImageFreshFilter;
import com.galmeto.engine.live.lib.KKImageJuicyFilter;
import com.galmeto.engine.live.lib.KKImageLomoFilter;
import com.galmeto.engine.live.lib.KKImageOldMovieFilter;
import com.galmeto.engine.live.lib.KKImageRetroFilter;
import com.galmeto.engine.live.lib.KKImageVioletFilter;
import com.galmeto.engine.live.lib.KKImageVividFilter;
import com.galmeto.engine.live.lib.KKImageWarmFilter;
import com.galmeto.engine.live.lib.Rotation;
import com.galmeto.engine.push.PushEngine;

public class PreviewEngine{
	private static String TAG = "PushEngine";
	public static int PREVIEW_ROTATION_0 = 0;
	public static int PREVIEW_ROTATION_90 = 90;
	public static int PREVIEW_ROTATION_180 = 180;
	public static int PREVIEW_ROTATION_270 = 270;
	
	private KKImage mPreview;
	private KKImageFilter mFilter;
	private Context mContext;
	/**
	 * Holds the code last given to setEffectType; setParameter checks it before treating mFilter
	 * as a contrast filter.
	 */
	private int mEffectType;
	private int mCameraId;
	public PreviewEngine(Context context, GLSurfaceView glView){
		mPreview = new KKImage(context);
		mPreview.setGLSurfaceView(glView);
		mContext = context;
	}
	
	/** 
	 * 设置Camera
	 * @param camera  for.当前选择的Camera
	 */
	public void setCamera(Camera camera, int option, int aspectRatio, boolean isFrontCamera_){
		System.out.println("PreviewEngine: setCamera!");
		Log.i(TAG, "PreviewEngine: setCamera!");
		// The flag passed on is the inverse of isFrontCamera_, so a rear camera passes true;
		// option is also kept as mCameraId.
		mPreview.setUpCamera(camera,option,aspectRatio, !isFrontCamera_,false, mContext);
		mCameraId = option;
	}
	public void setFlipHorizontal(boolean isFrontCamera){
		// This is inverted the same way as in setCamera, so a front camera passes false.
		mPreview.setFlipHorizontal(!isFrontCamera);
	}
	public void setPushEngine(PushEngine pushEngine) {
		Log.i(TAG, "PreviewEngine: setPushEngine");
		System.out.println("PreviewEngine: setPushEngine");
		mPreview.setPushEngine(pushEngine);
	}

	public void setRotation(int rotaion, boolean flipHorizontal){
		if (mPreview!=null) {
			// The degrees, such as PREVIEW_ROTATION_90, are converted by Rotation.fromInt, and the
			// last flag is always false here.
			mPreview.setRotation(Rotation.fromInt(rotaion),flipHorizontal,false);
		}
	}
	public void setEffectType(int effectType){
		// The code is stored before the filter is built, so if createFilterForType throws,
		// mEffectType holds the new code while mFilter keeps the previous filter.
		mEffectType = effectType;
		mFilter = createFilterForType(effectType);
		if(mFilter != null){
			mPreview.setFilter(mFilter);
		}
	}
	public void setParameter(EffectParam param){
		if(param == null){
			Log.e(TAG, "param is null!");
		}else {
			// Only the beauty type builds a KKImageContrastFilter, so this check is what keeps the
			// cast below valid. Before any setEffectType call the type is 0, so nothing is
			// applied.
			if (param instanceof EffectParam.BeautyParam && EffectParam.PREVIEW_EFFECT_BEAUTY == mEffectType) {
				EffectParam.BeautyParam beauityParam = (EffectParam.BeautyParam) param;
				KKImageContrastFilter filter = (KKImageContrastFilter) mFilter;
				filter.setBright(beauityParam.bright);
				filter.setRed(beauityParam.red);
				filter.setStrenght(beauityParam.strength);
			}
		}
	}

	public void setBright(float faceBright) {
		// These three setters act on whichever filter is current and do nothing until
		// setEffectType has installed one.
		if (mFilter != null) {
			mFilter.setBright(faceBright);
		}
	}

	public void setStrenght(float faceStrenght) {
		if (mFilter != null) {
			mFilter.setStrenght(faceStrenght);
		}
	}

	public void setBeauty(float beauty) {
		if (mFilter != null) {
			// The beauty value is passed on as the filter's contrast.
			mFilter.setContrast(beauty);
		}
	}

	private KKImageFilter createFilterForType(int effectType) {
		switch (effectType)
        {
            case EffectParam.PREVIEW_EFFECT_BEAUTY:
                // The beauty effect starts from a contrast filter built with 1.2f, which
                // setParameter and setBeauty tune later.
                return new KKImageContrastFilter(1.2f);
            case EffectParam.PREVIEW_EFFECT_BLUE:
                return new KKImageBluesFilter();
            case EffectParam.PREVIEW_EFFECT_NORMAL:
            	return new KKImageFilter();
            case EffectParam.PREVIEW_EFFECT_CROSSPROCESS:
            	return new KKImageCrossProcessFilter();
            case EffectParam.PREVIEW_EFFECT_FRESH:
            	return new KKImageFreshFilter();
            case EffectParam.PREVIEW_EFFECT_OLDMOVIE:
            	return new KKImageOldMovieFilter();
            case EffectParam.PREVIEW_EFFECT_JUICY:
            	return new KKImageJuicyFilter();
            case EffectParam.PREVIEW_EFFECT_RETRO:
            	return new KKImageRetroFilter();
            case EffectParam.PREVIEW_EFFECT_LOMO:
            	return new KKImageLomoFilter();
            case EffectParam.PREVIEW_EFFECT_VIVID:
            	return new KKImageVividFilter();
            case EffectParam.PREVIEW_EFFECT_VIOLET:
            	return new KKImageVioletFilter();
            case EffectParam.PREVIEW_EFFECT_WARM:
            	return new KKImageWarmFilter();
            default:
                // Any code without a case, including PREVIEW_EFFECT_KKBEAUTY (12), ends here, so
                // this method never returns null.
                throw new IllegalStateException("No filter of that type!");
        }
	}

	
}
