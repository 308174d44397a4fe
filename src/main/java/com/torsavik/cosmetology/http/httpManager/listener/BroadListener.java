/*
 * Declares one no-argument callback, ononKeyDown, for implementing classes.
 */
package com.torsavik.cosmetology.http.httpManager.listener;

public interface BroadListener {
    public  void ononKeyDown();
}
