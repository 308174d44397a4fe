/*
 * A small replacement for FastBle's com.clj.fastble.callback.BleWriteCallback, written for this project
 * because FastBle is not served by Maven Central.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of writing a characteristic: current/total count the packets sent (one for frames of
 * up to 20 bytes).
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
