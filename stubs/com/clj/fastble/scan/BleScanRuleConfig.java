/*
 * A small replacement for FastBle's com.clj.fastble.scan.BleScanRuleConfig, written for this
 * project because FastBle is not served by Maven Central. Only the members the app uses are here.
 */
package com.clj.fastble.scan;

/**
 * Which advertisements a scan reports: devices whose name equals one of the names (or contains
 * one, when fuzzy). No names means every device.
 */
public class BleScanRuleConfig {

    private String[] mDeviceNames = null;
    private boolean mFuzzy = false;
    // Kept as given; the stand-in connects at once and its scan ends after one advertising round.
    private boolean mAutoConnect = false;
    private long mScanTimeOut = 10000;

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }

    public static class Builder {

        private String[] mDeviceNames = null;
        private boolean mFuzzy = false;
        private boolean mAutoConnect = false;
        private long mTimeOut = 10000;

        public Builder setDeviceName(boolean fuzzy, String... name) {
            this.mFuzzy = fuzzy;
            this.mDeviceNames = name;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.mAutoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mDeviceNames = mDeviceNames;
            config.mFuzzy = mFuzzy;
            config.mAutoConnect = mAutoConnect;
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
