/*
 * Names the byte encodings an analog unit can have and turns a configuration name into an
 * immutable type code. Each code from 0 to 17 is also the index of its name in gTypeNames, so
 * fromString and toString round-trip. The _P variants are the byte-swapped forms that
 * AnalogUnit.readFrom handles.
 */
package com.solmedor.smartship.configs;

import java.util.HashMap;
import java.util.Map;

public class AnalogDataType {
    public static final int SBYTE = 0;
    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int SHORT_P = 3;
    public static final int USHORT = 4;
    public static final int USHORT_P = 5;
    public static final int INT = 6;
    public static final int INT_P = 7;
    public static final int UINT = 8;
    public static final int UINT_P = 9;
    public static final int FLOAT = 10;
    public static final int FLOAT_P = 11;
    public static final int DOUBLE = 12;
    public static final int DOUBLE_P = 13;
    public static final int INT64 = 14;
    public static final int INT64_P = 15;
    public static final int UINT64 = 16;
    public static final int UINT64_P = 17;

    private int mType = SBYTE;
    /**
     * The order must match the constants above, because toString indexes this array by code.
     */
    public static final String[] gTypeNames = {
        "SBYTE", "BYTE", "SHORT", "SHORT_P", "USHORT", "USHORT_P", "INT", "INT_P", "UINT", "UINT_P", "FLOAT", "FLOAT_P", "DOUBLE", "DOUBLE_P", "INT64", "INT64_P", "UINT64", "UINT64_P"
    };

    public static final Map<String, Integer> gMap;

    static {
        gMap = new HashMap<>();
        gMap.put("SBYTE", SBYTE);
        gMap.put("BYTE", BYTE);
        gMap.put("SHORT", SHORT);
        gMap.put("SHORT_P", SHORT_P);
        gMap.put("USHORT", USHORT);
        gMap.put("USHORT_P", USHORT_P);
        gMap.put("INT", INT);
        gMap.put("INT_P", INT_P);
        gMap.put("UINT", UINT);
        gMap.put("UINT_P", UINT_P);
        gMap.put("FLOAT", FLOAT);
        gMap.put("FLOAT_P", FLOAT_P);
        gMap.put("DOUBLE", DOUBLE);
        gMap.put("DOUBLE_P", DOUBLE_P);
        gMap.put("INT64", INT64);
        gMap.put("INT64_P", INT64_P);
        gMap.put("UINT64", UINT64);
        gMap.put("UINT64_P", UINT64_P);
    }

    static public AnalogDataType fromString(String type) {
        // Lookup is exact and case-sensitive, so "float" is rejected, and an unknown name,
        // including null, throws.
        if (!gMap.containsKey(type)) {
            throw new RuntimeException("未识别的Type = "  + type);
        }
        // Each call returns a new object and there is no equals override, so compare types through
        // getType.
        return new AnalogDataType(gMap.get(type).intValue());
    }

    private AnalogDataType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return gTypeNames[mType];
    }
}
