package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * Stand-in for MPAndroidChart's LegendEntry (the library is not served by any registry here).
 * One custom legend item: label, form, form size, line width, dash effect and colour.
 */
public class LegendEntry {

    private final String mLabel;
    private final Legend.LegendForm mForm;
    private final float mFormSize;
    private final float mFormLineWidth;
    private final DashPathEffect mFormLineDashEffect;
    private final int mFormColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        mLabel = label;
        mForm = form;
        mFormSize = formSize;
        mFormLineWidth = formLineWidth;
        mFormLineDashEffect = formLineDashEffect;
        mFormColor = formColor;
    }
}
