/*
 * A small replacement for FastBle's com.clj.fastble.callback.BleMtuChangedCallback, written for this project
 * because FastBle is not served by Maven Central.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of an MTU request.
 */
public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
