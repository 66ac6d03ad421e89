/*
 * Reads a whole file as UTF-8 text and copies a file or a bundled asset to a target path. Both
 * copy paths open their source and pass the stream to one shared writer. The writer closes the
 * target stream, and each caller's try closes the source.
 */
package com.solmedor.smartship.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static String readString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Overwrites target, creating its folder when missing.
     */
    public static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            write(in, target);
        }
    }

    public static void extractAsset(Context context, String assetName, File target) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            write(in, target);
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        File dir = target.getParentFile();
        // The result of mkdirs is not checked; if the folder is still missing, the
        // FileOutputStream below fails with an IOException.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The stream is opened without append, so any earlier content of target is replaced.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
