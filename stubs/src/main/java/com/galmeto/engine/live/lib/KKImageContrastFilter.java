/*
 * Stand-in for com.galmeto.engine.live.lib.KKImageContrastFilter, the "beauty" filter of the
 * engine's GL preview renderer, which is not available. Written from PreviewEngine's calls only;
 * it holds its parameters.
 */
package com.galmeto.engine.live.lib;

public class KKImageContrastFilter extends KKImageFilter {

    protected float red = 0f;

    public KKImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setRed(float red) {
        this.red = red;
    }
}
