/*
 * Stores long and float values in the "smartship" preferences file, looking the preferences up
 * again from the stored context on every call.
 */
package com.solmedor.smartship.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs in the app's SharedPreferences. MainApplication hands in the
 * context before anything reads or writes.
 */
public class SpUtils {
    private static final String PREFERENCES_NAME = "smartship";

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    private static SharedPreferences preferences() {
        // Throws NullPointerException if setContext has not run yet.
        return sContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        // apply saves to disk in the background, but a get straight after already sees the new
        // value in memory.
        preferences().edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }
}
