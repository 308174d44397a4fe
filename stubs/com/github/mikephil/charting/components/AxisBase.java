/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.components.AxisBase,
 * written for this project because MPAndroidChart is not served by Maven Central. It holds what
 * XAxis and YAxis share: the on/off switch, the text size (dp) and colour and the grid lines.
 * Defaults follow MPAndroidChart (10dp black text, grid lines on).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;
    private boolean mDrawGridLines = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
