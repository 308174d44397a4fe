/*
 * Single no-argument callback, onCancelProgress, implemented by whoever handles cancellation.
 */
package com.torsavik.cosmetology.http.httpManager.listener;

/**
 * 监听器  用于取消提交
 *
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
