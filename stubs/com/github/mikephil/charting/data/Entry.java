/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.data.Entry, written for
 * this project because MPAndroidChart is not served by Maven Central. Only the members the app
 * and the stand-in chart use are here.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a data set.
 */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
