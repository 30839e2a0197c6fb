/*
 * Stand-in for com.galmeto.engine.live.lib.KKImageVividFilter, a colour-look filter of the engine's
 * GL preview renderer, which is not available. PreviewEngine builds it for
 * EffectParam.PREVIEW_EFFECT_VIVID; like the other stand-in filters it only holds parameters.
 */
package com.galmeto.engine.live.lib;

public class KKImageVividFilter extends KKImageFilter {

    public KKImageVividFilter() {
    }
}
