// Stand-in for the positioning device's SDK (not served by any registry): a position.
package com.xinuo.xnapi.common.model;

public class Latlng {
    private final double latitude;
    private final double longitude;

    public Latlng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
