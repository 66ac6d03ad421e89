package com.solmedor.smartship.utils;

/**
 * Reverses the byte order of a value, for fields whose bytes come in the other order.
 */
public class ByteSwapper {

    public static short swap(short value) {
        return Short.reverseBytes(value);
    }

    public static int swap(int value) {
        return Integer.reverseBytes(value);
    }

    public static long swap(long value) {
        return Long.reverseBytes(value);
    }

    public static float swap(float value) {
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(value)));
    }

    public static double swap(double value) {
        return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(value)));
    }
}
