/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.components.Legend,
 * written for this project because MPAndroidChart is not served by Maven Central. Only the
 * member the app uses is here.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in chart draws no legend; the app only switches it off.
 */
public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
