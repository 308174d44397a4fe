package com.torsavik.cosmetology.bean;

/**
 * Event for a notify/indicate subscription. type tells which subscription it belongs to; state is
 * 0 for success and 1 for failure; characteristicChanged holds an incoming packet.
 */
public class IndicateBus {

    public IndicateBus() {
    }

    private int type;
    private int state;
    private byte[] characteristicChanged;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public byte[] getCharacteristicChanged() {
        return characteristicChanged;
    }

    public void setCharacteristicChanged(byte[] characteristicChanged) {
        this.characteristicChanged = characteristicChanged;
    }
}
