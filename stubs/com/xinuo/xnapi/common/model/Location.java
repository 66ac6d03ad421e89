// Stand-in for the positioning device's SDK (not served by any registry): one report of the
// receiver, with its time in milliseconds, whether it is a fix, speed and course.
package com.xinuo.xnapi.common.model;

public class Location {
    private boolean fixed;
    private long date;
    private float speed;
    private float trueCourse;
    private Latlng latlng;

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getTrueCourse() {
        return trueCourse;
    }

    public void setTrueCourse(float trueCourse) {
        this.trueCourse = trueCourse;
    }

    public Latlng getLatlng() {
        return latlng;
    }

    public void setLatlng(Latlng latlng) {
        this.latlng = latlng;
    }
}
