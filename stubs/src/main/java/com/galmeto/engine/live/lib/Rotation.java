/*
 * Stand-in for com.galmeto.engine.live.lib.Rotation, part of the engine's GL preview renderer,
 * which is not available. Written from PreviewEngine's calls only (Rotation.fromInt(degrees)).
 */
package com.galmeto.engine.live.lib;

/**
 * A clockwise rotation of the camera picture.
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }

    /**
     * Takes 0, 90, 180 or 270 (or those plus a multiple of 360); anything else throws.
     */
    public static Rotation fromInt(int degrees) {
        int d = ((degrees % 360) + 360) % 360;
        for (Rotation rotation : values()) {
            if (rotation.degrees == d) {
                return rotation;
            }
        }
        throw new IllegalArgumentException(degrees + " is not a multiple of 90 degrees");
    }
}
