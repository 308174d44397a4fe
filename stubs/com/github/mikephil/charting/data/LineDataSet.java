/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet,
 * written for this project because MPAndroidChart is not served by Maven Central. Only the
 * members the app and the stand-in chart use are here.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A list of entries drawn as one line in one colour. As in MPAndroidChart, the colour starts
 * out as the library's light blue and values are drawn unless switched off.
 */
public class LineDataSet implements ILineDataSet {

    private List<Entry> mEntries;
    private String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }
}
