/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.data.LineData, written
 * for this project because MPAndroidChart is not served by Maven Central. Only the members the
 * app and the stand-in chart use are here.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets one LineChart shows, and the colour of the value texts drawn for sets whose
 * values are switched on.
 */
public class LineData {

    private List<ILineDataSet> mDataSets;
    private int mValueTextColor = Color.BLACK;

    public LineData(ILineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
