/*
 * A small replacement for MPAndroidChart's
 * com.github.mikephil.charting.listener.OnChartValueSelectedListener, written for this project
 * because MPAndroidChart is not served by Maven Central.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a point of the chart is selected or the selection is cleared.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
