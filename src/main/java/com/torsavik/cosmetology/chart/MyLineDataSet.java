package com.torsavik.cosmetology.chart;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * One series of MyLineChart, its line coloured from a colour resource.
 */
public class MyLineDataSet extends LineDataSet {

    public MyLineDataSet(Context context, List<Entry> yVals, String label, int colorRes) {
        super(yVals, label);
        setColor(ContextCompat.getColor(context, colorRes));
    }
}
