/*
 * Integer codes from 0 to 12 name the preview effects that PreviewEngine.setEffectType turns into
 * filters, and BeautyParam carries the three values that setParameter applies while the beauty
 * effect is active.
 */
package com.galmeto.engine.live;

public class EffectParam {
	public static final int PREVIEW_EFFECT_NORMAL = 0;
	public static final int PREVIEW_EFFECT_BEAUTY = 1;
	public static final int PREVIEW_EFFECT_OLDMOVIE = 2;
	public static final int PREVIEW_EFFECT_JUICY = 3;
	public static final int PREVIEW_EFFECT_BLUE = 4;
	public static final int PREVIEW_EFFECT_CROSSPROCESS = 5;
	public static final int PREVIEW_EFFECT_FRESH = 6;
	public static final int PREVIEW_EFFECT_LOMO = 7;
	public static final int PREVIEW_EFFECT_RETRO = 8;
	public static final int PREVIEW_EFFECT_VIVID = 9;
	public static final int PREVIEW_EFFECT_VIOLET = 10;
	public static final int PREVIEW_EFFECT_WARM = 11;
	/**
	 * No case in createFilterForType matches this code, so passing it to setEffectType throws.
	 */
	public static final int PREVIEW_EFFECT_KKBEAUTY = 12;
	
	public static class BeautyParam extends EffectParam{
		public float bright;
		public float red;
		public float strength;
	}
}
