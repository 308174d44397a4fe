package com.torsavik.cosmetology.bean;

/**
 * Customer service settings returned by getWXImage: img is the URL of the QR code image.
 */
public class CustomerServer {

    private String img;

    public String getImg() {
        return img;
    }
}
