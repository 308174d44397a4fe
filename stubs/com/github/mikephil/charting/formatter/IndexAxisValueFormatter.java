/*
 * A small replacement for MPAndroidChart's
 * com.github.mikephil.charting.formatter.IndexAxisValueFormatter, written for this project
 * because MPAndroidChart is not served by Maven Central. Only the members the app and the
 * stand-in chart use are here.
 */
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/**
 * Turns a whole x value into the label at that index. Like MPAndroidChart, it gives "" for an x
 * that is not a whole number or has no label.
 */
public class IndexAxisValueFormatter {

    private String[] mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values.toArray(new String[0]);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length || index != (int) value) {
            return "";
        }
        return mValues[index];
    }
}
