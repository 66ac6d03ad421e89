/*
 * Drives the settings screens through Robolectric clicks and through the file chooser that
 * ScreenHelper walks, then checks what each import leaves on disk, in the latest dialog, in toasts
 * and on button texts. setUp makes a Download folder beside the app's main folder, where write()
 * puts hand-made XML files. It also reloads the MID table and tolerates an IOException when there
 * is none. Files are always handed to the chooser by absolute path, because ScreenHelper.choose
 * walks from "/" one path part at a time. A file that fails a check is expected to show its reason
 * in a dialog and leave the earlier settings or interface state as it was.
 */
package com.solmedor.smartship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.solmedor.smartship.configs.MidTidConfig;
import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens: the system settings tab of the dashboard and the interface and server
 * screens of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The chooser can reach this folder only because setUp creates it before any test picks a file
     * from it.
     */
    private File mDownload;

    @Before
    public void setUp() throws Exception {
        // The instance is not kept; it is created only for what its constructor does before
        // Settings is used.
        new DeviceHost();
        mDownload = new File(Settings.getMainDir().getParentFile(), "Download");
        mDownload.mkdirs();
        // No MID table loaded yet, as on a device that has never had one.
        try {
            // Only IOException is swallowed, so any other failure while reloading still fails the
            // setup.
            MidTidConfig.reload();
        } catch (IOException expected) {
        }
    }

    @Test
    public void aSettingsFileIsCheckedFieldByFieldBeforeItIsCopied() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Button) main.findViewById(R.id.button_server)).performClick();
        // Runs what the click posted to the main looper, so the server screen is showing before
        // its import button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView importSettings = main.findViewById(R.id.button_import_settings_file);
        assertEquals("导入系统配置文件", importSettings.getText().toString());

        importSettings.performClick();
        // getAbsoluteFile matters: a relative path would not split into the folder names the
        // chooser lists from "/".
        ScreenHelper.choose(new File("stubs/sample/settings.xml").getAbsoluteFile());
        assertEquals(FileUtils.readString(new File("stubs/sample/settings.xml")), FileUtils.readString(Settings.getSettingsXmlFile()));
        assertEquals("替换系统配置文件", importSettings.getText().toString());
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());

        // One file lacks only the server port and the other lacks only the ship element, so each
        // dialog names a single missing field.
        File noPort = write("no-port.xml", "<settings><interface port=\"1\"/><server address=\"127.0.0.1\"/><ship id=\"1\"/></settings>");
        File noShip = write("no-ship.xml", "<settings><interface port=\"1\"/><server address=\"127.0.0.1\" port=\"2\"/></settings>");
        importSettings.performClick();
        ScreenHelper.choose(noPort);
        assertEquals("server缺少port字段", ScreenHelper.dialogMessage());
        importSettings.performClick();
        ScreenHelper.choose(noShip);
        assertEquals("未指定船舶id", ScreenHelper.dialogMessage());
        // Settings.init() rereads the settings from disk; 19602 is expected because the two
        // rejected files, one with no port and one with port 2, did not replace the sample copied
        // first.
        assertEquals(19602, Settings.init().getServerPort());

        // The restart button is expected to start DataService, which is checked through the shadow
        // application's next started service.
        main.findViewById(R.id.button_restart_service).performClick();
        assertEquals(DataService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theSystemSettingsTabImportsAnInterfaceFileAfterRestoringMid() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.tv_tab_system_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView importInterface = dashboard.findViewById(R.id.button_import_interface_file);

        importInterface.performClick();
        ScreenHelper.choose(badInterfaceFile());
        assertEquals("Analog Unit(9999)的id在系统MID表中未找到", ScreenHelper.dialogMessage());
        // setUp left no MID table loaded, yet a MID file is on disk after the rejected import,
        // while the interface file is still absent.
        assertTrue(Settings.getMidFile().exists());
        assertFalse(Settings.getInterfaceFile().exists());
        assertEquals("导入接口文件", importInterface.getText().toString());

        importInterface.performClick();
        ScreenHelper.choose(new File("stubs/sample/interface.xml").getAbsoluteFile());
        assertTrue(Settings.getInterfaceFile().exists());
        assertEquals("替换接口文件", importInterface.getText().toString());
    }

    @Test
    public void theInterfaceScreenImportsRestoresAndReplaces() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Button) main.findViewById(R.id.button_interface)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = main.findViewById(R.id.text_interface_status);
        assertEquals("未导入接口文件", status.getText().toString());

        main.findViewById(R.id.button_import_interface_file).performClick();
        ScreenHelper.choose(badInterfaceFile());
        assertEquals("Analog Unit(9999)的id在系统MID表中未找到", ScreenHelper.dialogMessage());
        main.findViewById(R.id.button_import_interface_file).performClick();
        ScreenHelper.choose(new File("stubs/sample/interface.xml").getAbsoluteFile());
        assertEquals("接口文件已导入", status.getText().toString());
        // The MID file's text after the sample import serves both as the base of the replacement
        // file and as what the restore must bring back.
        String asset = FileUtils.readString(Settings.getMidFile());

        // Inserting the row just before the closing parms tag adds MID 9999 and keeps every other
        // row of the current table.
        File ownMid = write("own-mid.xml", asset.replace("</parms>", "<V MID=\"9999\" Dest=\"x\" TID=\"1\"/></parms>"));
        main.findViewById(R.id.button_replace_mid_tid).performClick();
        ScreenHelper.choose(ownMid);
        assertEquals("替换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MidTidConfig.get().containsMid(9999));

        main.findViewById(R.id.button_restore_mid).performClick();
        // Restore must give back exactly the text read before the replacement, byte for byte
        // through readString.
        assertEquals(asset, FileUtils.readString(Settings.getMidFile()));
    }

    /**
     * Unit ID 9999 is not in the MID table that the tests run against, so both interface tests
     * expect the message naming Analog Unit(9999).
     */
    private File badInterfaceFile() throws IOException {
        return write("bad-interface.xml", "<device defaultCategory=\"analog\"><Units>"
                + "<Unit ID=\"9999\" INDEX=\"0\" TYPE=\"SHORT\"/></Units></device>");
    }

    /**
     * An existing file of the same name in mDownload is overwritten, and the text is written in
     * the platform's default charset.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(mDownload, name);
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }
}
