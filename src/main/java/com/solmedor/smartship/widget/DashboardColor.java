package com.solmedor.smartship.widget;

/**
 * A value range of a dial, from start to end, and the colour string (such as "#4CAF50") its band
 * is drawn in.
 */
public class DashboardColor {
    private int start;
    private int end;
    private String color;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getColor() {
        return color;
    }
}
