package com.torsavik.cosmetology.bean;

/**
 * Profile returned by queryInfo. sex is "1" or "0"; height and weight are kept as the text the
 * server sends.
 */
public class Info {

    private int id;
    private String name;
    private String birthday;
    private String sex;
    private String height;
    private String weight;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }
}
