/*
 * Parcelable carrier for a BLE device together with an int connection state and an int type, set
 * once in the constructor and read through getters.
 */
package com.torsavik.cosmetology.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.clj.fastble.data.BleDevice;

public class ConnectBus implements Parcelable {

    public ConnectBus(BleDevice bleDevice, int state, int type) {
        this.type = type;
        this.state = state;
        this.bleDevice = bleDevice;
    }

    private int type;//类型
    private int state;//连接状态
    private BleDevice bleDevice;//设备

    /**
     * Reads fields in the same order writeToParcel writes them (state, device, type), which
     * differs from the constructor's argument order; change both methods together.
     */
    protected ConnectBus(Parcel in) {
        state = in.readInt();
        // The BleDevice class loader is needed to rebuild the nested parcelable.
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        type = in.readInt();
    }

    public static final Creator<ConnectBus> CREATOR = new Creator<ConnectBus>() {
        @Override
        public ConnectBus createFromParcel(Parcel in) {
            return new ConnectBus(in);
        }

        @Override
        public ConnectBus[] newArray(int size) {
            return new ConnectBus[size];
        }
    };

    public int getType() {
        return type;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeParcelable(bleDevice, flags);
        dest.writeInt(type);
    }
}
