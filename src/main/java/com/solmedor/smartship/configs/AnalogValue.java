/*
 * Holds one analog reading as a tagged number: mType says which of mInt, mLong, mFloat or mDouble
 * is live, and the other fields stay zero. The constructors that take K and C compute raw * K + C
 * on the way in from AnalogUnit.readFrom. calcTransfer goes the other way, computing (value -
 * offset) / scale with a TID, and gives an int or a long sized to the TID length so that put can
 * write it into a buffer. The accessors convert the live field to whatever type the caller asks
 * for.
 */
package com.solmedor.smartship.configs;

import android.content.ContentValues;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

public class AnalogValue {
    private int mType;
    private int mInt;
    private long mLong;
    private float mFloat;
    private double mDouble;
    public static final int INT_TYPE = 1;
    public static final int LONG_TYPE = 2;
    public static final int FLOAT_TYPE = 3;
    public static final int DOUBLE_TYPE = 4;
    static private final DecimalFormat gDecimalFormat = new DecimalFormat("#.###");

    /**
     * K picks the result kind: a fractional K gives a double, and a whole or undefined K keeps int
     * arithmetic, with undefined K acting as 1 and undefined C as 0. A fractional C is truncated
     * here by intValue, so C 0.7 adds 0.
     */
    public AnalogValue(int value, KCValue k, KCValue c) {
        if (k.isDouble()) {
            mType = DOUBLE_TYPE;
            mDouble = value * k.getDouble() + c.doubleValue();
        } else if (k.isInteger()) {
            mType = INT_TYPE;
            mInt = value * k.getInt() + c.intValue();
        } else {
            mType = INT_TYPE;
            mInt = value + c.intValue();
        }
    }

    public AnalogValue(long value, KCValue k, KCValue c) {
        if (k.isDouble()) {
            mType = DOUBLE_TYPE;
            mDouble = value * k.getDouble() + c.doubleValue();
        } else if (k.isInteger()) {
            mType = LONG_TYPE;
            mLong = value * k.getInt() + c.intValue();
        } else {
            mType = LONG_TYPE;
            mLong = value + c.intValue();
        }
    }

    public AnalogValue(float value, KCValue k, KCValue c) {
        mType = FLOAT_TYPE;
        if (k.isDouble()) {
            // The sum is formed in double and only then narrowed to float.
            mFloat = (float)(value * k.getDouble() + c.doubleValue());
        } else if (k.isInteger()) {
            mFloat = (float)(value * k.getInt() + c.doubleValue());
        } else {
            mFloat = (float)(value + c.doubleValue());
        }
    }

    public AnalogValue(double value, KCValue k, KCValue c) {
        mType = DOUBLE_TYPE;
        if (k.isDouble()) {
            mDouble = value * k.getDouble() + c.doubleValue();
        } else if (k.isInteger()) {
            mDouble = value * k.getInt() + c.doubleValue();
        } else {
            mDouble = value + c.doubleValue();
        }
    }

    AnalogValue(int value) {
        mType = INT_TYPE;
        mInt = value;
    }

    AnalogValue(long value) {
        mType = LONG_TYPE;
        mLong = value;
    }

    public AnalogValue(float value) {
        mType = FLOAT_TYPE;
        mFloat = value;
    }

    public AnalogValue(double value) {
        mType = DOUBLE_TYPE;
        mDouble = value;
    }

    public int intValue() {
        switch (mType) {
            case INT_TYPE:
                return mInt;
            case LONG_TYPE:
                // The narrowing casts keep the low bits of a long and truncate float and double
                // toward zero, so 3.9 gives 3.
                return (int)mLong;
            case FLOAT_TYPE:
                return (int)mFloat;
            default:
                return (int)mDouble;
        }
    }

    public float floatValue() {
        switch (mType) {
            case INT_TYPE:
                return mInt;
            case LONG_TYPE:
                return mLong;
            case FLOAT_TYPE:
                return mFloat;
            default:
                return (float)mDouble;
        }
    }

    public double doubleValue() {
        switch (mType) {
            case INT_TYPE:
                return mInt;
            case LONG_TYPE:
                return mLong;
            case FLOAT_TYPE:
                return mFloat;
            default:
                return mDouble;
        }
    }

    public AnalogValue calcTransfer(TID tid) {
        switch (mType) {
            case INT_TYPE:
                return calcInt(tid);
            case LONG_TYPE:
                return calcLong(tid);
            case FLOAT_TYPE:
                return calcFrom(mFloat, tid);
            default:
                return calcFrom(mDouble, tid);
        }
    }

    /**
     * With a whole scale and offset the division is integer and truncates, so mInt 107 with offset
     * 7 and scale 10 gives 10, and a whole scale of 0 throws ArithmeticException. Otherwise the
     * value goes through calcFrom in double.
     */
    public AnalogValue calcInt(TID tid) {
        if (tid.getScale().isInteger() && tid.getOffset().isInteger()) {
            int b = (mInt - tid.getOffset().intValue()) / tid.getScale().intValue();
            // TID lengths up to 4 bytes give an int and longer ones give a long, matching the
            // field that put later writes.
            if (tid.getLen() <= 4) {
                return new AnalogValue(b);
            }
            return new AnalogValue((long)b);
        } else {
            return calcFrom(mInt, tid);
        }
    }

    public AnalogValue calcLong(TID tid) {
        if (tid.getScale().isInteger() && tid.getOffset().isInteger()) {
            long b = (mLong - tid.getOffset().intValue()) / tid.getScale().intValue();
            if (tid.getLen() <= 4) {
                return new AnalogValue((int)b);
            }
            return new AnalogValue(b);
        } else {
            return calcFrom(mLong, tid);
        }
    }

    public AnalogValue calcFrom(double v, TID tid) {
        // The division is done in double and the cast truncates toward zero, so 13 with offset 0.5
        // and scale 4 gives 3.125, then 3.
        double dv = (v - tid.getOffset().doubleValue()) / tid.getScale().doubleValue();
        if (tid.getLen() <= 4) {
            return new AnalogValue((int)dv);
        }
        return new AnalogValue((long)dv);
    }

    public void put(ByteBuffer buffer, int index, TID tid) {
        // Lengths 1, 2 and 4 read mInt and length 8 reads mLong, so the value should come from
        // calcTransfer with the same TID. Writes are absolute and use the buffer's byte order, and
        // any other length throws.
        switch (tid.getLen()) {
            case 1:
                buffer.put(index, (byte)mInt);
                break;
            case 2:
                buffer.putShort(index, (short)mInt);
                break;
            case 4:
                buffer.putInt(index, mInt);
                break;
            case 8:
                buffer.putLong(index, mLong);
                break;
            default:
                throw new RuntimeException("tid=" + tid.getId() + "长度无法处理");
        }
    }

    public String toSimpleString() {
        switch (mType) {
            case INT_TYPE:
                return String.valueOf(mInt);
            case LONG_TYPE:
                return String.valueOf(mLong);
            case FLOAT_TYPE:
                // Floats and doubles print with at most three decimals and no trailing zeros, so
                // 3.14159 prints as 3.142 and 2.5 as 2.5.
                return gDecimalFormat.format(mFloat);
            default:
                return gDecimalFormat.format(mDouble);
        }
    }

    @Override
    public String toString() {
        switch (mType) {
            case INT_TYPE:
                return "(int)" + mInt;
            case LONG_TYPE:
                return "(long)" + mLong;
            case FLOAT_TYPE:
                return "(float)" + mFloat;
            default:
                return "(double)" + mDouble;
        }
    }

    public void putToContentValues(ContentValues cvs, String key) {
        switch (mType) {
            case INT_TYPE:
                cvs.put(key, Integer.valueOf(mInt));
                break;
            case LONG_TYPE:
                cvs.put(key, Long.valueOf(mLong));
                break;
            case FLOAT_TYPE:
                cvs.put(key, Float.valueOf(mFloat));
                break;
            default:
                cvs.put(key, Double.valueOf(mDouble));
                break;
        }
    }
}
