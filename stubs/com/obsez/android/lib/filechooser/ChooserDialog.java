// Replacement for the file-chooser library of this package, which no registry serves: a dialog
// that lists the folders and files of a folder, opens a folder when it is tapped ("..": the
// parent), and hands a tapped file to the Result.
package com.obsez.android.lib.filechooser;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context mContext;
    private File mFolder = new File("/");
    private Result mResult;
    private DialogInterface.OnCancelListener mCancelListener;
    private AlertDialog mDialog;
    private final List<File> mEntries = new ArrayList<>();

    public ChooserDialog(Context context) {
        mContext = context;
    }

    public ChooserDialog withStartFile(String path) {
        mFolder = new File(path);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        mResult = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mFolder.getAbsolutePath())
                .setItems(names(), null)
                .setOnCancelListener(mCancelListener)
                .create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDialog.getListView().setOnItemClickListener((parent, view, position, id) -> choose(mEntries.get(position)));
            }
        });
        return this;
    }

    public ChooserDialog show() {
        mDialog.show();
        return this;
    }

    private void choose(File entry) {
        if (entry.isDirectory()) {
            mFolder = entry;
            mDialog.setTitle(mFolder.getAbsolutePath());
            mDialog.getListView().setAdapter(new android.widget.ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_1, names()));
        } else {
            mDialog.dismiss();
            if (mResult != null) {
                mResult.onChoosePath(entry.getAbsolutePath(), entry);
            }
        }
    }

    /** Fills mEntries with the parent, the folders, then the files, each group by name. */
    private String[] names() {
        mEntries.clear();
        File[] files = mFolder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        List<String> names = new ArrayList<>();
        if (mFolder.getParentFile() != null) {
            mEntries.add(mFolder.getParentFile());
            names.add("..");
        }
        for (File file : files) {
            mEntries.add(file);
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        return names.toArray(new String[0]);
    }
}
