package com.torsavik.cosmetology.bean;

/**
 * One chart point: the date label and the value.
 */
public class MyBean {
    private String date;
    private Float value;

    public MyBean(String date, float value) {
        this.date = date;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public Float getValue() {
        return value;
    }
}
