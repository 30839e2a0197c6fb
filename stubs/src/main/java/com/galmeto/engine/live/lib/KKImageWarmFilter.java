/*
 * Stand-in for com.galmeto.engine.live.lib.KKImageWarmFilter, a colour-look filter of the engine's
 * GL preview renderer, which is not available. PreviewEngine builds it for
 * EffectParam.PREVIEW_EFFECT_WARM; like the other stand-in filters it only holds parameters.
 */
package com.galmeto.engine.live.lib;

public class KKImageWarmFilter extends KKImageFilter {

    public KKImageWarmFilter() {
    }
}
