package com.solmedor.smartship.configs;

/**
 * One channel of the device definition: its id, its byte index in a packet and a description.
 */
public abstract class Unit {
    private int id;
    private int index;
    private String desc;

    public Unit(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
