/*
 * Lets the user import a device interface definition file, replace or restore the MID file, and
 * start the data service. Files are picked in a chooser dialog that starts at the filesystem root.
 * An interface file is accepted only after the MID config is loaded and the file parses with
 * DeviceDefineXmlParser, both before and after it is copied to the path from Settings. A MID
 * replacement copies the chosen file over Settings.getMidFile() and then reloads MidTidConfig,
 * while a restore rewrites that file from the MID.xml asset. Failures are reported in message
 * dialogs, successes in toasts.
 */
package com.solmedor.smartship.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.solmedor.smartship.R;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.MidTidConfig;
import com.solmedor.smartship.parsers.DeviceDefineXmlParser;
import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.utils.FileUtils;
import com.solmedor.smartship.utils.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentInterfaceSettings extends Fragment {
    private static final String TAG = "FragmentSettings";
    /**
     * Assigned in onCreateView before updateInterfaceStatus first writes to it, and written again
     * after each successful import.
     */
    private TextView mInterfaceStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interface_settings, container, false);
        Button chooseInterfaceFile = view.findViewById(R.id.button_import_interface_file);
        chooseInterfaceFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        // Looked up as a TextView rather than a Button, since only a click listener is needed on
        // it.
        TextView restoreMidButton = view.findViewById(R.id.button_restore_mid);
        restoreMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The toast appears only when both the delete and the asset extraction finish
                    // without an IOException; otherwise the exception message goes to a dialog
                    // instead.
                    restoreMIDFile();
                    Toast.makeText(getActivity(), "还原Mid文件成功", Toast.LENGTH_SHORT).show();
                } catch (IOException ioException) {
                    SysUtils.showMessageDialog(getActivity(), ioException.getMessage(), "还原Mid文件出错");
                }
            }
        });

        Button replaceMidChooser = view.findViewById(R.id.button_replace_mid_tid);
        replaceMidChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMidFile();
            }
        });

        Button restartServiceButton = view.findViewById(R.id.button_restart_service);
        restartServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartService();
            }
        });

        mInterfaceStatus = view.findViewById(R.id.text_interface_status);
        // Sets the label as soon as the view exists, from whether an interface file is already
        // present.
        updateInterfaceStatus();
        return view;
    }

    private void chooseFile() {
        // Opens the chooser as chooseMidFile does; the chosen file goes through the checks of
        // loadInterfaceDefineFile.
        new ChooserDialog(getActivity())
                .withStartFile("/")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        loadInterfaceDefineFile(pathFile);
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                })
                .build()
                .show();
    }

    /**
     * Starts browsing at the filesystem root and passes the picked file to replaceMidFileWith;
     * cancelling only closes the dialog.
     */
    private void chooseMidFile() {
        ChooserDialog dialog = new ChooserDialog(getActivity())
                .withStartFile("/")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        replaceMidFileWith(pathFile);
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Overwrites the MID file with the MID.xml asset, deleting the old file first without checking
     * the delete result. An IOException from the extraction goes to the caller, which picks the
     * dialog title.
     */
    private void restoreMIDFile() throws IOException {
        File midFile = Settings.getMidFile();
        if (midFile.exists()) {
            midFile.delete();
        }

        FileUtils.extractAsset(getActivity(), "MID.xml", midFile);
    }

    /**
     * Returns true at once when MidTidConfig already holds a config. Otherwise it recreates a
     * missing MID file from the asset, reloads it, and returns false after showing a dialog for
     * any failure.
     */
    private boolean validateMidTidConfig() {
        MidTidConfig midTidConfig = MidTidConfig.get();
        if (midTidConfig == null) {
            File midFile = Settings.getMidFile();
            if (! midFile.exists()) {
                try {
                    restoreMIDFile();
                } catch (IOException exception) {
                    SysUtils.showMessageDialog(getActivity(),
                            exception.getMessage(),
                            "释放MID文件出错");
                    return false;
                }
            }

            try {
                MidTidConfig.reload();
            } catch (IOException exception) {
                SysUtils.showMessageDialog(getActivity(),
                        exception.getMessage(),
                        "读MID文件出错");
                return false;
            } catch (XmlPullParserException exception) {
                SysUtils.showMessageDialog(getActivity(),
                        exception.getMessage(),
                        "MID文件解析错误");
                return false;
            } catch (RuntimeException exception) {
                SysUtils.showMessageDialog(getActivity(),
                        exception.getMessage(),
                        "MID文件解析错误");
                return false;
            }
        }

        // A reload that throws nothing can still leave get() returning null, so this check decides
        // the result rather than assuming the reload worked.
        return MidTidConfig.get() != null;
    }

    /**
     * Returns the parsed definition, or null after a caught exception has been reported in a
     * dialog, so callers just return on null. Try-with-resources closes the stream in every case.
     */
    private DeviceDefine parseDeviceDefineFile(File file) {
        DeviceDefine deviceDefine = null;

        DeviceDefineXmlParser parser = new DeviceDefineXmlParser();
        try (InputStream in = new FileInputStream(file)) {
            deviceDefine = parser.parse(in);
        } catch (IOException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "读文件出错");
        } catch (XmlPullParserException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "解析出错");
        } catch (RuntimeException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "其它错误");
        }

        return deviceDefine;
    }

    private void loadInterfaceDefineFile(File file) {
        // Loads the MID config first. Without one the import stops after the dialog that
        // validateMidTidConfig has shown.
        if (!validateMidTidConfig()) {
            return;
        }

        // Parsing the chosen file before copying keeps a file that fails to parse from replacing
        // the stored interface file.
        if (parseDeviceDefineFile(file) == null) {
            return;
        }

        try {
            FileUtils.copy(file, Settings.getInterfaceFile());

            // The copy is parsed again to catch a damaged copy; in that case the copied file stays
            // in place, no toast appears and the status label is not refreshed.
            if (parseDeviceDefineFile(Settings.getInterfaceFile()) == null) {
                return;
            }

            Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
            updateInterfaceStatus();
        } catch (IOException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                     "导入文件出错");
        }
    }

    private void doSave() {
    }

    private void replaceMidFileWith(File file) {
        try {
            // The file is copied before the reload, so if the reload throws, the new MID file is
            // already in place and only the dialog reports the error.
            FileUtils.copy(file, Settings.getMidFile());
            MidTidConfig.reload();
            Toast.makeText(getActivity(), "替换成功", Toast.LENGTH_SHORT).show();
        } catch (IOException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "读取文件出错");
        } catch (XmlPullParserException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "MID文件解析错误");
        } catch (RuntimeException exception) {
            SysUtils.showMessageDialog(getActivity(),
                    exception.getMessage(),
                    "MID文件解析运行时错误");
        }
    }

    /**
     * Sends a plain start intent for DataService; getActivity() is dereferenced, so the fragment
     * must be attached.
     */
    public void restartService() {
        Toast.makeText(getActivity(), "重启服务中", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), DataService.class);
        getActivity().startService(intent);
    }

    public void stopService() {
        Toast.makeText(getActivity(), "停止服务中", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), DataService.class);
        getActivity().stopService(intent);
    }

    /**
     * Same start intent as restartService with the extra "action" set to "test"; DataService
     * decides what that does.
     */
    public void testService() {
        Intent intent = new Intent(getActivity(), DataService.class);
        intent.putExtra("action", "test");
        getActivity().startService(intent);
    }

    /**
     * The label depends only on whether the file exists, not on whether it still parses.
     */
    private void updateInterfaceStatus() {
        mInterfaceStatus.setText(Settings.getInterfaceFile().exists() ? "接口文件已导入" : "未导入接口文件");
    }
}
