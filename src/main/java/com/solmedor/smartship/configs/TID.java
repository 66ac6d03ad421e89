/*
 * Holds one tid entry that newInstance builds from string fields, and exposes id, dest, scale,
 * offset and len through getters. newInstance parses and checks the values. putInvalid then uses
 * len to decide how many bytes it overwrites in a buffer.
 */
package com.solmedor.smartship.configs;

import java.nio.ByteBuffer;

public class TID {
    private int id;
    private String dest;
    private KCValue scale;
    private KCValue offset;
    private int len;
    private String lower;
    private String upper;
    private String unit;
    private String type;

    public int getId() {
        return this.id;
    }

    public String getDest() {
        return this.dest;
    }


    public KCValue getScale() {
        return this.scale;
    }

    public KCValue getOffset() {
        return this.offset;
    }

    public int getLen() {
        return this.len;
    }



    /**
     * Parses id and len with Integer.parseInt, so text that is not a number throws
     * NumberFormatException. scale is checked before offset, so when both are undefined the scale
     * error is the one thrown. lower, upper, unit and type are stored as given, without checks.
     */
    public static TID newInstance(String id, String dest, String scale, String offset, String len, String lower, String upper, String unit, String type) {

        TID tid = new TID();
        tid.id = Integer.parseInt(id);
        tid.dest = dest;
        tid.scale = KCValue.fromString(scale);
        if (tid.scale.isUndefined()) {
            throw new RuntimeException("tid=" + id + "的scale属性非法");
        }
        tid.offset = KCValue.fromString(offset);
        if (tid.offset.isUndefined()) {
            throw new RuntimeException("tid=" + id + "的offset属性非法");
        }
        tid.len = Integer.parseInt(len);
        tid.lower = lower;
        tid.upper = upper;
        tid.unit = unit;
        tid.type = type;
        return tid;
    }

    /**
     * Writes len bytes of 0xFF at the absolute index offset and leaves the buffer's position
     * unchanged. Every byte is 0xFF, so byte order has no effect; for example, len 2 at offset 4
     * sets bytes 4 and 5. A len other than 1, 2, 4 or 8 throws, and an index past the limit makes
     * the buffer throw.
     */
    public void putInvalid(ByteBuffer buffer, int offset) {
        int len = getLen();
        switch (len) {
            case 1:
                buffer.put(offset, (byte) 0xFF);
                break;
            case 2:
                buffer.putShort(offset, (short) 0xFFFF);
                break;
            case 4:
                buffer.putInt(offset, 0xFFFFFFFF);
                break;
            case 8:
                buffer.putLong(offset, 0xFFFFFFFFFFFFFFFFL);
                break;
            default:
                throw new RuntimeException("tid=" + id + "长度无法处理");
        }
    }
}
