package com.torsavik.cosmetology.bean;

/**
 * Data of a successful login: the user id, which is stored and later sent as userId.
 */
public class Login {

    private String id;

    public String getId() {
        return id;
    }
}
