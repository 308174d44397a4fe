/*
 * Plain data holder for one device record persisted by DevicesBeanDao. It holds a Long key, two
 * name strings, an int type, a MAC string and two service/characteristic UUID pairs, all kept as
 * strings. No field is validated, and every reference field may be null.
 */
package com.torsavik.cosmetology.bean;

public class DevicesBean {
    /**
     * Stays null until the object is inserted, when DevicesBeanDao.updateKeyAfterInsert sets it to
     * the new rowid.
     */
    private Long id;
    private String deviceName;
    private String dName;
    private int deviceType;
    private String deviceMac;
    private String uuid_service;
    private String uuid_chara;
    private String write_uuid_service;
    private String write_uuid_chara;

/**
 * Parameter order matches the column order that DevicesBeanDao.readEntity passes in. Swapping two
 * String parameters would still compile but would load the wrong values into those fields.
 */
public DevicesBean(Long id, String deviceName, String dName, int deviceType,
        String deviceMac, String uuid_service, String uuid_chara,
        String write_uuid_service, String write_uuid_chara) {
    this.id = id;
    this.deviceName = deviceName;
    this.dName = dName;
    this.deviceType = deviceType;
    this.deviceMac = deviceMac;
    this.uuid_service = uuid_service;
    this.uuid_chara = uuid_chara;
    this.write_uuid_service = write_uuid_service;
    this.write_uuid_chara = write_uuid_chara;
}

/**
 * Leaves every reference field null and deviceType at 0.
 */
public DevicesBean() {
}

public Long getId() {
    return this.id;
}

public void setId(Long id) {
    this.id = id;
}

public String getDeviceName() {
    return this.deviceName;
}

public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
}

public int getDeviceType() {
    return this.deviceType;
}

public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
}

public String getDeviceMac() {
    return this.deviceMac;
}

public void setDeviceMac(String deviceMac) {
    this.deviceMac = deviceMac;
}

public String getUuid_service() {
    return this.uuid_service;
}

public void setUuid_service(String uuid_service) {
    this.uuid_service = uuid_service;
}

public String getUuid_chara() {
    return this.uuid_chara;
}

public void setUuid_chara(String uuid_chara) {
    this.uuid_chara = uuid_chara;
}

public String getWrite_uuid_service() {
    return this.write_uuid_service;
}

public void setWrite_uuid_service(String write_uuid_service) {
    this.write_uuid_service = write_uuid_service;
}

public String getWrite_uuid_chara() {
    return this.write_uuid_chara;
}

public void setWrite_uuid_chara(String write_uuid_chara) {
    this.write_uuid_chara = write_uuid_chara;
}

public String getDName() {
    return this.dName;
}

public void setDName(String dName) {
    this.dName = dName;
}
    
}
