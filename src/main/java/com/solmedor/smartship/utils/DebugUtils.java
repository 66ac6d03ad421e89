package com.solmedor.smartship.utils;

import org.tinylog.Logger;

public class DebugUtils {

    /**
     * Logs len bytes from offset as hex, 16 to a line.
     */
    public static void printBytes(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i % 16 == 0) {
                sb.append(String.format("%n%04x:", i));
            }
            sb.append(String.format(" %02x", bytes[offset + i]));
        }
        Logger.debug(sb.toString());
    }
}
