package com.solmedor.smartship.utils;

/**
 * The app's version, "major.minor", as the server handshake reports it.
 */
public class VersionUtils {
    public static final String VERSION_NAME = "2.3";

    public static int getMajorVersionCode() {
        return Integer.parseInt(VERSION_NAME.split("\\.")[0]);
    }

    public static int getMinorVersionCode() {
        return Integer.parseInt(VERSION_NAME.split("\\.")[1]);
    }
}
