package com.galmeto.engine.push;

/**
 * Output rectangle of the pushed video, in pixels. The native library reads the four fields by
 * name (native_setVideoRect).
 */
public class MRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
