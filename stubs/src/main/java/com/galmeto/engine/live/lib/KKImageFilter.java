/*
 * Stand-in for com.galmeto.engine.live.lib.KKImageFilter, the base filter of the engine's GL
 * preview renderer, which is not available. Written from PreviewEngine's calls only. It holds the
 * filter's parameters; the stand-in renderer (KKImage) draws the camera picture unfiltered.
 */
package com.galmeto.engine.live.lib;

/**
 * The plain (pass-through) filter, and the base of the colour-look filters.
 */
public class KKImageFilter {

    protected float bright = 0f;
    protected float strenght = 0f;
    protected float contrast = 1.0f;

    public KKImageFilter() {
    }

    public void setBright(float bright) {
        this.bright = bright;
    }

    public void setStrenght(float strenght) {
        this.strenght = strenght;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
