/*
 * Settings screen that lets the user import a settings XML file and an interface definition file
 * into the fixed locations given by Settings, and start DataService. Each import runs in the same
 * order: a chooser dialog, then validation by parsing the picked file, then a copy to the target
 * path, then a second parse of the copy, which is deleted if that parse yields null. Only after
 * all of that is a success toast shown. A failing step shows a message dialog and returns before
 * any later step runs. updateUI switches the two import buttons between import and replace
 * wording, depending on whether the target files exist, and runs whenever the view appears or a
 * file has been chosen.
 */
package com.solmedor.smartship.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.solmedor.smartship.R;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.MidTidConfig;
import com.solmedor.smartship.databinding.FragmentSettingsBinding;
import com.solmedor.smartship.parsers.DeviceDefineXmlParser;
import com.solmedor.smartship.parsers.FormatException;
import com.solmedor.smartship.parsers.SettingsXmlParser;
import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.utils.FileUtils;
import com.solmedor.smartship.utils.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class SettingsFragment extends Fragment {
    private static final String TAG = "SettingsFragment";
    /**
     * View binding, set in onCreateView and cleared in onDestroyView; initView, updateUI and the
     * click handlers all dereference it, so they may only run while the view exists.
     */
    private FragmentSettingsBinding binding;

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not keep the destroyed view hierarchy; the next
        // onCreateView inflates a fresh one.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the button labels each time the fragment starts, so they match whatever
        // settings and interface files are on disk at that moment.
        updateUI();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment toggled with show/hide transactions stays started, so onStart does not fire
        // again; this refreshes the labels when it becomes visible.
        if(!hidden) {
            updateUI();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Sets the initial labels and wires the three buttons; it runs once per created view from
     * onViewCreated, after binding has been assigned.
     */
    private void initView() {
        updateUI();

        binding.buttonImportSettingsFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importSettingsFile();
            }
        });

        binding.buttonImportInterfaceFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importInterfaceFile();
            }
        });

        binding.buttonRestartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartService();
            }
        });
    }

    /**
     * Either settings file, XML or JSON, counts as present, although importing only ever writes
     * the XML target; the interface button checks the interface file alone.
     */
    private void updateUI() {

        File xmlSettingsFile = Settings.getSettingsXmlFile();
        File jsonSettingsFile = Settings.getSettingsJsonFile();

        if(xmlSettingsFile.exists() || jsonSettingsFile.exists()) {
            binding.buttonImportSettingsFile.setText(R.string.replace_settings_file);
        } else {
            binding.buttonImportSettingsFile.setText(R.string.import_settings_file);
        }

        File interfaceFile = Settings.getInterfaceFile();
        if(interfaceFile.exists()) {
            binding.buttonImportInterfaceFile.setText(R.string.replace_interface_file);
        } else {
            binding.buttonImportInterfaceFile.setText(R.string.import_interface_file);
        }
    }

    /**
     * Opens a file chooser at the filesystem root. When a file is picked, it imports it and then
     * refreshes the labels whether or not the import succeeded, so they reflect what is now on
     * disk. Cancel only closes the dialog.
     */
    private void importSettingsFile() {
        new ChooserDialog(getActivity())
                .withStartFile("/")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        loadSettingsFile(pathFile);
                        updateUI();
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
     * Validates before copying: the picked file must parse and give a non-zero interface port, a
     * non-empty server address, a non-zero server port and a non-zero ship id. These are checked
     * in that order, and only the first failure is reported. For example, a file with server port
     * 0 stops at the third check and nothing is copied, so any existing target stays as it was.
     */
    private void loadSettingsFile(File settingsFile) {
        Settings settings = null;
        // Try-with-resources closes the stream on every path, including the early returns in the
        // catch blocks.
        try (InputStream in = new FileInputStream(settingsFile)){
            SettingsXmlParser parser = new SettingsXmlParser();
            settings  = parser.parse(in);
        } catch (XmlPullParserException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "解析文件出错");
            return;
        } catch (IOException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "读入文件出错");
            return;
        } catch (FormatException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "文件格式错误");
            return;
        }

        // Reached when the parser returns null without throwing.
        if(settings == null) {
            SysUtils.showMessageDialog(getActivity(), "未知错误", "导入文件出错");
            return;
        }

        if(settings.getInterfacePort() == 0) {
            SysUtils.showMessageDialog(getActivity(), "未指定机舱网络端口", "v配置文件错误");
            return;
        }

        if(TextUtils.isEmpty(settings.getServerAddress())) {
            SysUtils.showMessageDialog(getActivity(), "未指定服务器地址", "v配置文件错误");
            return;
        }

        if(settings.getServerPort() == 0) {
            SysUtils.showMessageDialog(getActivity(), "未指定服务器端口", "系统配置文件错误");
            return;
        }

        if(settings.getShipId() == 0) {
            SysUtils.showMessageDialog(getActivity(), "未指定船舶id", "系统配置文件错误");
            return;
        }
        // The copy is parsed again from the target path to catch a bad copy; on null the copy is
        // deleted so no unusable settings file is left for updateUI to report as present.
        try {
            File targetXmlFile = Settings.getSettingsXmlFile();
            FileUtils.copy(settingsFile, targetXmlFile);

            settings = SettingsXmlParser.parse(targetXmlFile);
            if(settings == null) {
                if(targetXmlFile.exists()) targetXmlFile.delete();
                SysUtils.showMessageDialog(getActivity(), "复制失败", "导入系统配置文件出错");
                return;
            }
            Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "导入系统配置文件出错");
            return;
        }

    }

    /**
     * Same chooser flow as importSettingsFile, except the picked file goes through the interface
     * import.
     */
    private void importInterfaceFile() {
        new ChooserDialog(getActivity())
                .withStartFile("/")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        loadInterfaceDefineFile(pathFile);
                        updateUI();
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
     * Requires the MID/TID configuration to be loaded first. The picked file must then parse to a
     * DeviceDefine, is copied to the interface target and is parsed again there.
     */
    private void loadInterfaceDefineFile(File interfaceFile) {
        // validateMidTidConfig has already shown the error dialog when it fails.
        if(!validateMidTidConfig()) return;

        DeviceDefine deviceDefine = parseDeviceDefineFile(interfaceFile);
        if(deviceDefine == null) return;

        try {
            File targetFile = Settings.getInterfaceFile();
            FileUtils.copy(interfaceFile, targetFile);

            deviceDefine = parseDeviceDefineFile(targetFile);
            if(deviceDefine == null) {
                // Removes the copy that failed to parse, so updateUI does not show an unusable
                // interface file as present.
                if(targetFile.exists()) targetFile.delete();
                return;
            }

            Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "导入文件出错");
            return;
        }
    }

    /**
     * Returns true at once when a config is already loaded. Otherwise it extracts MID.xml from the
     * app assets if the file is missing, reloads the config, and returns whether one is now
     * available. Exceptions from the reload are shown as dialogs and give false.
     */
    private boolean validateMidTidConfig() {
        MidTidConfig midTidConfig = MidTidConfig.get();
        if(midTidConfig == null) {
            final File midFile = Settings.getMidFile();
            if(!midFile.exists()) {
                try {
                    restoreMIDFile(); // 释放MID.xml文件
                } catch (IOException e) {
                    SysUtils.showMessageDialog(getActivity(), e.getMessage(), "释放MID文件出错");
                    return false;
                }
            }
            try {
                MidTidConfig.reload();
            } catch (IOException e) {
                SysUtils.showMessageDialog(getActivity(), e.getMessage(), "读MID文件出错");
                return false;
            } catch (XmlPullParserException e) {
                SysUtils.showMessageDialog(getActivity(), e.getMessage(), "MID文件解析错误");
                return false;
            } catch (RuntimeException e) {
                SysUtils.showMessageDialog(getActivity(), e.getMessage(), "MID文件解析错误");
                return false;
            }
        }
        return MidTidConfig.get() != null;
    }

    /**
     * Deletes any existing file first, then writes the bundled MID.xml asset to the path from
     * Settings.
     */
    private void restoreMIDFile() throws IOException {
        final File midFile = Settings.getMidFile();
        if(midFile.exists()) midFile.delete();
        FileUtils.extractAsset(getActivity(), "MID.xml", midFile);
    }

    /**
     * Returns the parsed definition, or null after a dialog for read, XML or runtime errors; it
     * also returns null if the parser itself returns null. RuntimeException is caught so unchecked
     * errors from the parser become a dialog instead of escaping into the click handler.
     */
    private DeviceDefine parseDeviceDefineFile(File interfaceFile) {
        DeviceDefineXmlParser parser = new DeviceDefineXmlParser();
        DeviceDefine deviceDefine = null;
        try (InputStream in = new FileInputStream(interfaceFile)){
            deviceDefine = parser.parse(in);
        } catch (IOException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "读文件出错");
        } catch (XmlPullParserException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "解析出错");
        } catch (RuntimeException e) {
            SysUtils.showMessageDialog(getActivity(), e.getMessage(), "其它错误");
        }
        return deviceDefine;
    }

    /**
     * Sends a start intent to DataService; if the service is already running, Android delivers the
     * intent to the existing instance's onStartCommand instead of creating a new one.
     */
    private void restartService() {
        Toast.makeText(getActivity(), "重启服务中", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), DataService.class);
        getActivity().startService(intent);
    }

    /**
     * Shows a toast, then asks Android to stop DataService.
     */
    private void stopService() {
        Toast.makeText(getActivity(), "停止服务中", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), DataService.class);
        getActivity().stopService(intent);
    }

    /**
     * Starts DataService with the string extra action set to test.
     */
    private void testService() {
        Intent intent = new Intent(getActivity(), DataService.class);
        intent.putExtra("action", "test");
        getActivity().startService(intent);
    }

}
