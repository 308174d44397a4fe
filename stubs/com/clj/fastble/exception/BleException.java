/*
 * A small replacement for FastBle's com.clj.fastble.exception.BleException, written for this
 * project because FastBle is not served by Maven Central.
 */
package com.clj.fastble.exception;

import java.io.Serializable;

/**
 * Why a BLE operation failed; handed to the failure callbacks.
 */
public class BleException implements Serializable {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { description=" + description + " }";
    }
}
