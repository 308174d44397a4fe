/*
 * A small replacement for FastBle's com.clj.fastble.callback.BleReadCallback, written for this project
 * because FastBle is not served by Maven Central.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of reading a characteristic.
 */
public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
