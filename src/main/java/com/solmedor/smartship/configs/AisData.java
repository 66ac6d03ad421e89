/*
 * Supplies four built-in analog units under mids 770, 772, 791 and 792, and converts between a
 * location and values keyed by those same mids. getCurrentLocation returns null until setXnSupport
 * has been given a source, and also when the location is missing or not fixed. getValuesFrom and
 * getLocationFromValues map speed, true course, longitude and latitude to and from the four mids,
 * so those four fields survive a round trip.
 */
package com.solmedor.smartship.configs;

import com.xinuo.support.XnSupport;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AisData {
    /**
     * Built on the first getAisUnits call and then shared, so every caller gets the same list and
     * the same AnalogUnit objects.
     */
    private static List<AnalogUnit> embeddedAnalogUnits = null;
    static public List<AnalogUnit> getAisUnits() {
        // MidTidConfig must already be loaded and must hold all four mids, because
        // newEmbedInstance looks up each TID and getTidForMid fails on a missing mid.
        if (embeddedAnalogUnits == null) {
            embeddedAnalogUnits = new ArrayList<>();
            embeddedAnalogUnits.add(AnalogUnit.newEmbedInstance(770, AnalogDataType.fromString("FLOAT"), "航速"));
            embeddedAnalogUnits.add(AnalogUnit.newEmbedInstance(772, AnalogDataType.fromString("FLOAT"), "船体方位角"));
            embeddedAnalogUnits.add(AnalogUnit.newEmbedInstance(791, AnalogDataType.fromString("DOUBLE"), "经度"));
            embeddedAnalogUnits.add(AnalogUnit.newEmbedInstance(792, AnalogDataType.fromString("DOUBLE"), "纬度"));
        }
        return embeddedAnalogUnits;
    }

    static private XnSupport mXnSupport = null;
    static public void setXnSupport(XnSupport xn) {
        mXnSupport = xn;
    }

    static public Location getCurrentLocation() {
        if (mXnSupport == null) {
            return null;
        }

        Location l = mXnSupport.getLocation();

        // An unfixed location is treated like no location.
        if (l != null && l.isFixed()) {
            return l;
        }
        return null;
    }

    static public long getGpsTime(Location location) {
        if (location != null) {
            return location.getDate() / 1000L;
        }
        return 0L;
    }

    static public Map<Integer, AnalogValue> getValuesFrom(Location location) {
        if (location == null) {
            return null;
        }

        Map<Integer, AnalogValue> map = new HashMap<>();
        // Negative speed is stored as 0, so -1.0 becomes 0.0.
        if (location.getSpeed() >= 0.0f) {
            map.put(770, new AnalogValue(location.getSpeed()));
        } else {
            map.put(770, new AnalogValue(0.0f));
        }
        map.put(772, new AnalogValue(location.getTrueCourse()));
        map.put(791, new AnalogValue(location.getLatlng().getLongitude()));
        map.put(792, new AnalogValue(location.getLatlng().getLatitude()));
        return map;
    }

    static public Location getLocationFromValues(Map<Integer, AnalogValue> values) {
        if (values == null) {
            return null;
        }

        Location location = new Location();
        if (values.containsKey(770)) {
            location.setSpeed(values.get(770).floatValue());
        }
        if (values.containsKey(772)) {
            location.setTrueCourse(values.get(772).floatValue());
        }
        // A missing position key defaults to 0.0, so a map without 791 and 792 yields position
        // (0.0, 0.0).
        double lon = 0.0, lat = 0.0;
        if (values.containsKey(791)) {
            lon = values.get(791).doubleValue();
        }
        if (values.containsKey(792)) {
            lat = values.get(792).doubleValue();
        }
        location.setLatlng(new Latlng(lat, lon));
        return location;
    }

    static public Location testDummyLocation() {
        Location l = new Location();
        l.setSpeed(1.0f);
        l.setTrueCourse(0.1f);
        l.setLatlng(new Latlng(23.22, 123.11));

        return l;
    }
}
