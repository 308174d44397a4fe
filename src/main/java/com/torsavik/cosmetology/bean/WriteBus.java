package com.torsavik.cosmetology.bean;

/**
 * Event for the outcome of a write: state 0 for success, 1 for failure.
 */
public class WriteBus {

    public WriteBus() {
    }

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
