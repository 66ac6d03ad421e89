/*
 * Holds an optional number that is either whole or fractional, used as the K scale and C offset of
 * analog units. An undefined value reads as 0 through intValue and doubleValue, which is why an
 * unset C adds nothing. Code that handles K tests isInteger and isDouble instead.
 */
package com.solmedor.smartship.configs;

public class KCValue {
    private int mType;
    private int mInt;
    private double mDouble;
    private static final int NOT_DEFINED = 0;
    private static final int INT_TYPE = 1;
    private static final int DOUBLE_TYPE = 2;

    public KCValue() {
        mType = NOT_DEFINED;
    }

    private KCValue(int value) {
        this.mType = INT_TYPE;
        this.mInt = value;
    }

    private KCValue(double value) {
        this.mType = DOUBLE_TYPE;
        this.mDouble = value;
    }

    /**
     * Null or blank text gives an undefined value, and text that parses as an int stays whole.
     * Anything else is parsed as a double, so "0.5", "1e3" and "3000000000" all become doubles,
     * and non-numeric text throws NumberFormatException.
     */
    static public KCValue fromString(String value) throws NumberFormatException {
        if (value == null) {
            return new KCValue();
        }

        value = value.trim();
        if (value.isEmpty()) {
            return new KCValue();
        }

        try {
            int intValue = Integer.parseInt(value);
            return new KCValue(intValue);
        } catch (NumberFormatException e) {}
        double doubleValue = Double.parseDouble(value);
        return new KCValue(doubleValue);
    }

    public boolean isUndefined() {
        return mType == NOT_DEFINED;
    }

    public boolean isInteger() {
        return mType == INT_TYPE;
    }

    public boolean isDouble() {
        return mType == DOUBLE_TYPE;
    }

    /**
     * Returns the raw field without checking the kind, so the result is 0 unless isInteger holds;
     * getDouble works the same way.
     */
    public int getInt() {
        return mInt;
    }

    public double getDouble() {
        return mDouble;
    }

    public int intValue() {
        switch (mType) {
            case NOT_DEFINED:
                return 0;
            case INT_TYPE:
                return mInt;
            case DOUBLE_TYPE:
                return (int)mDouble;
            default:
                return 0;
        }
    }

    public double doubleValue() {
        switch (mType) {
            case NOT_DEFINED:
                return 0.0;
            case INT_TYPE:
                return mInt;
            case DOUBLE_TYPE:
                return mDouble;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        switch (mType) {
            case NOT_DEFINED:
                return "not defined";
            case INT_TYPE:
                return "(int)" + mInt;
            case DOUBLE_TYPE:
                return "(double)" + mDouble;
            default:
                return "ERROR";
        }
    }
}
