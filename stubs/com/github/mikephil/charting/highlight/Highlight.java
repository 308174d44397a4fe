/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight,
 * written for this project because MPAndroidChart is not served by Maven Central. The app uses
 * it only as a parameter type of OnChartValueSelectedListener, so it has no members.
 */
package com.github.mikephil.charting.highlight;

/**
 * A selected point. The stand-in chart never selects points, so none is ever made.
 */
public class Highlight {
}
