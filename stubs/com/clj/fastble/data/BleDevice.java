/*
 * A small replacement for FastBle's com.clj.fastble.data.BleDevice, written for this project
 * because FastBle is not served by Maven Central. Only the members the app uses are here.
 */
package com.clj.fastble.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A remote BLE device as seen by a scan or a connection: its advertised name and its MAC.
 * Parcelable, because the app carries it inside ConnectBus in fragment arguments.
 */
public class BleDevice implements Parcelable {

    private final String mName;
    private final String mMac;

    public BleDevice(String name, String mac) {
        mName = name;
        mMac = mac;
    }

    protected BleDevice(Parcel in) {
        mName = in.readString();
        mMac = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mMac;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
