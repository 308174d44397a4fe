/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.components.Description,
 * written for this project because MPAndroidChart is not served by Maven Central. Only the
 * member the app uses is here.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in chart draws no description; the app only switches
 * it off.
 */
public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
