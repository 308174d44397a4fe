/*
 * Mutable holder for one DevicesBean, null until setDevicesBean is called.
 */
package com.torsavik.cosmetology.bean;

public class DelDeviceBus {
    
    public DelDeviceBus() {
    }
    
    private DevicesBean devicesBean;
    
    public void setDevicesBean(DevicesBean devicesBean) {
        this.devicesBean = devicesBean;
    }
    
    public DevicesBean getDevicesBean() {
        return devicesBean;
    }
}
