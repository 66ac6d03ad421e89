/*
 * Holds one device's frame layout: its analog and digital units, the byte order (big-endian unless
 * set), an initial mid, and a frequency fixed at 1000.
 */
package com.solmedor.smartship.configs;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class DeviceDefine {
    private List<AnalogUnit> analogUnits = null;
    private List<DigitalUnit> digitalUnits = null;
    private List<AnalogUnit> combinedAnalogUnits = null;
    private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    private int initMid = 0;
    private int frequency = 1000;

    public int getInitMid() {
        return initMid;
    }
    public void setInitMid(int mid) {
        initMid = mid;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }
    public int getFrequency() {
        return frequency;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    public List<AnalogUnit> getAnalogUnits() {
        return analogUnits;
    }

    public void setAnalogUnits(List<AnalogUnit> analogUnits) {
        this.analogUnits = analogUnits;
        // The combined list is rebuilt on each set, with the device units first and then the
        // shared AIS units, so the same AIS unit objects appear in every device. It stays null
        // until this runs, and a null argument throws.
        combinedAnalogUnits = new ArrayList<>();
        combinedAnalogUnits.addAll(analogUnits);
        combinedAnalogUnits.addAll(AisData.getAisUnits());
    }

    public List<DigitalUnit> getDigitalUnits() {
        return digitalUnits;
    }

    public void setDigitalUnits(List<DigitalUnit> digitalUnits) {
        this.digitalUnits = digitalUnits;
    }

    public List<AnalogUnit> getCombinedAnalogUnits() {
        return combinedAnalogUnits;
    }
}
