/*
 * Immutable record pairing a mid number with a description and the id of its TID, which
 * MidTidConfig requires to exist.
 */
package com.solmedor.smartship.configs;

public class MID {
    private int mid;
    private int tid;
    private String desc;

    public int getMid() {
        return mid;
    }

    public int getTid() {
        return tid;
    }

    public String getDesc() {
        return desc;
    }

    public MID(int mid, String desc, int tid) {
        this.mid = mid;
        this.desc = desc;
        this.tid = tid;
    }
}
