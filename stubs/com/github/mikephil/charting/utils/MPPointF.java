package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF (the library is not served by any registry here).
 * A point of two floats.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
