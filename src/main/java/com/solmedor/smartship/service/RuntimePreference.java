/*
 * Keeps runtime key-value settings in a Properties file. The file is read once when the object is
 * built, and every set call rewrites the whole file. get() lazily creates a single shared instance
 * backed by Settings.getRuntimePreferenceFile().
 */
package com.solmedor.smartship.service;

import com.solmedor.smartship.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 工作时的偏好参数。这些内容将持久化到专属文件。
 */

public class RuntimePreference {

    private static RuntimePreference _instance;

    private Properties mProperties = new Properties();
    private File mFile;

    public static RuntimePreference get() {
        if (_instance == null) {
            _instance = new RuntimePreference(Settings.getRuntimePreferenceFile());
        }
        return _instance;
    }

    public RuntimePreference(File file) {
        mFile = file;
        // A file that is missing or cannot be read leaves the properties empty, so every getter
        // returns its default.
        try (FileInputStream in = new FileInputStream(file)) {
            mProperties.load(in);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * An absent key or a value that is not an integer returns defaultValue: for example "12x"
     * gives the default.
     */
    public int getInt(String name, int defaultValue) {
        String text = mProperties.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // ignore
        }
        return defaultValue;
    }

    public long getLong(String name, long defaultValue) {
        String text = mProperties.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // ignore
        }
        return defaultValue;
    }

    /**
     * Each call writes to disk at once, so setting several values rewrites the file once per
     * value.
     */
    public void set(String name, int value){
        mProperties.setProperty(name, String.valueOf(value));
        save();
    }

    public void set(String name, long value){
        mProperties.setProperty(name, String.valueOf(value));
        save();
    }

    private void save() {
        // Write errors are ignored. The in-memory value is already updated, so getters return the
        // new value even if the file does not hold it.
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mProperties.store(out, "Do not delete!");
        } catch (IOException e) {
            // ignore
        }
    }

}
