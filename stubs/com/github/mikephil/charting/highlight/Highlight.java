package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (the library is not served by any registry here).
 * The app names it only as a parameter type of MarkerView.refreshContent and reads nothing from it.
 */
public class Highlight {
}
