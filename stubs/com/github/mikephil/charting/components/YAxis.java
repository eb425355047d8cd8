package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (the library is not served by any registry here).
 * LineChart scales each line against the minimum and maximum of the axis it depends on;
 * the label and grid settings are only kept.
 */
public class YAxis {

    /** Which axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Where the axis labels go. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float mAxisMinimum;
    private float mAxisMaximum;
    private float mTextSize = 10f;
    private int mTextColor = 0xFF000000;
    private int mGridColor = 0xFF808080;
    private float mGranularity = 1f;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private boolean mDrawTopYLabelEntry = true;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }
}
