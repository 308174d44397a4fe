/*
 * Groups a FastBle BleDevice with its stored DevicesBean record and an int device type. The type
 * is its own field, and nothing here keeps it in step with the deviceType inside devicesBean.
 */
package com.torsavik.cosmetology.bean;

import com.clj.fastble.data.BleDevice;

public class SendDeviceBean {
    private BleDevice bleDevice;
    private DevicesBean devicesBean;
    private int deviceType;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setDevicesBean(DevicesBean devicesBean) {
        this.devicesBean = devicesBean;
    }

    public DevicesBean getDevicesBean() {
        return devicesBean;
    }
}
