package com.solmedor.smartship.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class SysUtils {

    /**
     * A dialog with the title, the message and an OK button that closes it.
     */
    public static void showMessageDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
