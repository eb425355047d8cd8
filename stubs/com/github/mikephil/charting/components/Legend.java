package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not served by any registry here).
 * The app switches the legend off; its settings are only kept and LineChart draws no legend.
 */
public class Legend {

    /** Shape drawn beside a legend label. */
    public enum LegendForm {
        CIRCLE
    }

    private boolean mEnabled = true;
    private boolean mWordWrapEnabled;
    private float mTextSize = 10f;
    private float mXEntrySpace;
    private float mYEntrySpace;
    private List<LegendEntry> mCustom;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setCustom(List<LegendEntry> entries) {
        mCustom = entries;
    }
}
