/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.components.YAxis,
 * written for this project because MPAndroidChart is not served by Maven Central. Only the
 * members the app uses are here, plus the getters the stand-in LineChart draws from.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis. Its range is exactly the minimum and maximum that were set. Text size is in
 * dp, as in MPAndroidChart. Defaults follow MPAndroidChart (text size 10dp, black text, grid
 * lines on).
 */
public class YAxis extends AxisBase {

    private float mAxisMinimum;
    private float mAxisMaximum;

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
}
