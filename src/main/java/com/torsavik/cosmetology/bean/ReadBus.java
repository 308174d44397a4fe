package com.torsavik.cosmetology.bean;

/**
 * Event carrying the bytes of a characteristic read. bytes is null when the read failed.
 */
public class ReadBus {

    public ReadBus() {
    }

    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
