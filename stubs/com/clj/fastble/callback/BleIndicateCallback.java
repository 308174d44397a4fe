/*
 * A small replacement for FastBle's com.clj.fastble.callback.BleIndicateCallback, written for this project
 * because FastBle is not served by Maven Central.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Subscription to a characteristic's indications; each indication's value arrives in
 * onCharacteristicChanged.
 */
public abstract class BleIndicateCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
