package com.solmedor.smartship;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does on the screens: picks a file in the open file chooser, reads a dialog.
 */
public class ScreenHelper {

    /** Walks the open chooser from its start folder "/" down to file and taps it. */
    public static void choose(File file) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        for (String part : file.getAbsolutePath().substring(1).split("/")) {
            ListView list = chooser.getListView();
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String item = (String) list.getAdapter().getItem(i);
                if (item.equals(part) || item.equals(part + "/")) {
                    position = i;
                }
            }
            assertTrue(part, position >= 0);
            list.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message of the dialog shown last, or null when the last dialog has none. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
