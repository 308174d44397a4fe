/*
 * Parcelable record holding a nullable id, a mac string, an int type, a date string and
 * before/after pairs of readings: nine int pairs and one double pair (vision). Values come in
 * through the full constructor or the setters and leave through the getters. writeToParcel and the
 * Parcel constructor copy every field in one fixed order, so the object crosses between components
 * intact.
 */
package com.torsavik.cosmetology.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDataBean implements Parcelable {
    
    /**
     * Boxed so it can be null; the parcel code writes a marker byte to keep that null.
     */
    private Long id;
    private String mac;
    private int type;
    private int before_water;
    private int after_water;
    private int before_elasticity;
    private int after_elasticity;
    private int before_oil;
    private int after_oil;
    private int before_soft;
    private int after_soft;
    private int before_tight;
    private int after_tight;
    private int before_calories;
    private int after_calories;
    private int before_melanin;
    private int after_melanin;
    private int before_fair;
    private int after_fair;
    private int before_fatigue;
    private int after_fatigue;
    /**
     * The only readings held as double, written and read with writeDouble and readDouble.
     */
    private double before_vision;
    private double after_vision;
    private String date;
    /**
     * The parameters put the vision pair before the fatigue pair, unlike the field and parcel
     * order. Passing an int fatigue value into a vision slot still compiles because it widens to
     * double, so the compiler does not catch a swapped pair.
     */
    public DeviceDataBean(Long id, String mac, int type, int before_water, int after_water, int before_elasticity, int after_elasticity, int before_oil, int after_oil, int before_soft, int after_soft, int before_tight, int after_tight, int before_calories, int after_calories, int before_melanin, int after_melanin, int before_fair, int after_fair,double before_vision,double after_vision,int before_fatigue,int after_fatigue, String date) {
        this.id = id;
        this.mac = mac;
        this.type = type;
        this.before_water = before_water;
        this.after_water = after_water;
        this.before_elasticity = before_elasticity;
        this.after_elasticity = after_elasticity;
        this.before_oil = before_oil;
        this.after_oil = after_oil;
        this.before_soft = before_soft;
        this.after_soft = after_soft;
        this.before_tight = before_tight;
        this.after_tight = after_tight;
        this.before_calories = before_calories;
        this.after_calories = after_calories;
        this.before_melanin = before_melanin;
        this.after_melanin = after_melanin;
        this.before_fair = before_fair;
        this.after_fair = after_fair;
        this.before_vision = before_vision;
        this.after_vision = after_vision;
        this.before_fatigue = before_fatigue;
        this.after_fatigue = after_fatigue;
        this.date = date;
    }

    /**
     * Leaves every int and double at 0 and id, mac and date null until the setters fill them.
     */
    public DeviceDataBean() {

    }


    protected DeviceDataBean(Parcel in) {
        // Marker byte written by writeToParcel: 0 means id was null; any other value means a long
        // follows. For example, id 42 is written as byte 1 and then 42, and read back here as 42.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // Each read below must match the type and position of its write in writeToParcel; one read
        // out of place shifts every later field.
        mac = in.readString();
        type = in.readInt();
        before_water = in.readInt();
        after_water = in.readInt();
        before_elasticity = in.readInt();
        after_elasticity = in.readInt();
        before_oil = in.readInt();
        after_oil = in.readInt();
        before_soft = in.readInt();
        after_soft = in.readInt();
        before_tight = in.readInt();
        after_tight = in.readInt();
        before_calories = in.readInt();
        after_calories = in.readInt();
        before_melanin = in.readInt();
        after_melanin = in.readInt();
        before_fair = in.readInt();
        after_fair = in.readInt();
        // The fatigue pair comes before vision here and in writeToParcel.
        before_fatigue = in.readInt();
        after_fatigue = in.readInt();
        before_vision = in.readDouble();
        after_vision = in.readDouble();
        date = in.readString();
    }

    /**
     * Required by Parcelable; Android looks up this static field to rebuild instances.
     */
    public static final Creator<DeviceDataBean> CREATOR = new Creator<DeviceDataBean>() {
        @Override
        public DeviceDataBean createFromParcel(Parcel in) {
            return new DeviceDataBean(in);
        }

        @Override
        public DeviceDataBean[] newArray(int size) {
            return new DeviceDataBean[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The accessors below get and set single fields with no checks, so any int, including a
     * negative one, is accepted.
     */
    public int getBefore_water() {
        return before_water;
    }

    public void setBefore_water(int before_water) {
        this.before_water = before_water;
    }

    public int getAfter_water() {
        return after_water;
    }

    public void setAfter_water(int after_water) {
        this.after_water = after_water;
    }

    public int getBefore_elasticity() {
        return before_elasticity;
    }

    public void setBefore_elasticity(int before_elasticity) {
        this.before_elasticity = before_elasticity;
    }

    public int getAfter_elasticity() {
        return after_elasticity;
    }

    public void setAfter_elasticity(int after_elasticity) {
        this.after_elasticity = after_elasticity;
    }

    public int getBefore_oil() {
        return before_oil;
    }

    public void setBefore_oil(int before_oil) {
        this.before_oil = before_oil;
    }

    public int getAfter_oil() {
        return after_oil;
    }

    public void setAfter_oil(int after_oil) {
        this.after_oil = after_oil;
    }

    public int getBefore_soft() {
        return before_soft;
    }

    public void setBefore_soft(int before_soft) {
        this.before_soft = before_soft;
    }

    public int getAfter_soft() {
        return after_soft;
    }

    public void setAfter_soft(int after_soft) {
        this.after_soft = after_soft;
    }

    public int getBefore_tight() {
        return before_tight;
    }

    public void setBefore_tight(int before_tight) {
        this.before_tight = before_tight;
    }

    public int getAfter_tight() {
        return after_tight;
    }

    public void setAfter_tight(int after_tight) {
        this.after_tight = after_tight;
    }

    public int getBefore_calories() {
        return before_calories;
    }

    public void setBefore_calories(int before_calories) {
        this.before_calories = before_calories;
    }

    public int getAfter_calories() {
        return after_calories;
    }

    public void setAfter_calories(int after_calories) {
        this.after_calories = after_calories;
    }

    public int getBefore_melanin() {
        return before_melanin;
    }

    public void setBefore_melanin(int before_melanin) {
        this.before_melanin = before_melanin;
    }

    public int getAfter_melanin() {
        return after_melanin;
    }

    public void setAfter_melanin(int after_melanin) {
        this.after_melanin = after_melanin;
    }

    public int getBefore_fair() {
        return before_fair;
    }

    public void setBefore_fair(int before_fair) {
        this.before_fair = before_fair;
    }

    public int getAfter_fair() {
        return after_fair;
    }

    public void setAfter_fair(int after_fair) {
        this.after_fair = after_fair;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null id only the 0 byte is written and no long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // writeString accepts null, and readString returns it as null.
        dest.writeString(mac);
        dest.writeInt(type);
        dest.writeInt(before_water);
        dest.writeInt(after_water);
        dest.writeInt(before_elasticity);
        dest.writeInt(after_elasticity);
        dest.writeInt(before_oil);
        dest.writeInt(after_oil);
        dest.writeInt(before_soft);
        dest.writeInt(after_soft);
        dest.writeInt(before_tight);
        dest.writeInt(after_tight);
        dest.writeInt(before_calories);
        dest.writeInt(after_calories);
        dest.writeInt(before_melanin);
        dest.writeInt(after_melanin);
        dest.writeInt(before_fair);
        dest.writeInt(after_fair);
        dest.writeInt(before_fatigue);
        dest.writeInt(after_fatigue);
        dest.writeDouble(before_vision);
        dest.writeDouble(after_vision);
        // The date is stored as the given text; nothing here parses it.
        dest.writeString(date);
    }

    /**
     * The vision accessors take and return double to match the field; an int passed in is widened.
     */
    public double getBefore_vision() {
        return before_vision;
    }

    public void setBefore_vision(double before_vision) {
        this.before_vision = before_vision;
    }

    public double getAfter_vision() {
        return after_vision;
    }

    public void setAfter_vision(double after_vision) {
        this.after_vision = after_vision;
    }

    public int getBefore_fatigue() {
        return before_fatigue;
    }

    public void setBefore_fatigue(int before_fatigue) {
        this.before_fatigue = before_fatigue;
    }

    public int getAfter_fatigue() {
        return after_fatigue;
    }

    public void setAfter_fatigue(int after_fatigue) {
        this.after_fatigue = after_fatigue;
    }
}
