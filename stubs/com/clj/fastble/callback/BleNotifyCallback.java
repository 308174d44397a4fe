/*
 * A small replacement for FastBle's com.clj.fastble.callback.BleNotifyCallback, written for this project
 * because FastBle is not served by Maven Central.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Subscription to a characteristic's notifications; each notification's value arrives in
 * onCharacteristicChanged.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
