/*
 * A small replacement for MPAndroidChart's
 * com.github.mikephil.charting.interfaces.datasets.ILineDataSet, written for this project
 * because MPAndroidChart is not served by Maven Central. It declares only what the stand-in
 * LineChart reads to draw a set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A data set that a LineData holds and a LineChart draws as one line.
 */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The line's colour. */
    int getColor();

    /** Whether each entry's y value is written next to its point. */
    boolean isDrawValuesEnabled();
}
