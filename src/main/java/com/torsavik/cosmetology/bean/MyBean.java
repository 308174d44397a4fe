package com.torsavik.cosmetology.bean;

/**
 * One chart point: the date label s and the value f.
 */
public class MyBean {
    private String s;
    private Float f;

    public MyBean(String s, float f) {
        this.s = s;
        this.f = f;
    }

    public String getS() {
        return s;
    }

    public Float getF() {
        return f;
    }
}
