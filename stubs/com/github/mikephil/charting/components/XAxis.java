/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.components.XAxis,
 * written for this project because MPAndroidChart is not served by Maven Central. Only the
 * members the app uses are here, plus the getters the stand-in LineChart draws from.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * The horizontal axis. Its range runs from the smallest entry x to the largest entry x plus
 * spaceMax; labels are the formatter's texts at whole x positions, at most labelCount of them.
 * Text size is in dp, as in MPAndroidChart. Defaults follow MPAndroidChart (label count 6,
 * space max 0.5, text size 10dp, black text, grid lines on).
 */
public class XAxis extends AxisBase {

    /** Where the labels go. The stand-in chart draws them below the plot. */
    public enum XAxisPosition {
        BOTTOM
    }

    private int mLabelCount = 6;
    private float mSpaceMax = 0.5f;
    private IndexAxisValueFormatter mValueFormatter;
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setSpaceMax(float spaceMax) {
        mSpaceMax = spaceMax;
    }

    public float getSpaceMax() {
        return mSpaceMax;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
