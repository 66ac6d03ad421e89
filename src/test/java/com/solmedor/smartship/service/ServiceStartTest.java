/*
 * Starts DataService through the application under Robolectric after writing settings files. It
 * uses DeviceHost to pump the main loop, to look up the service and the started activities, and to
 * stop the service after each test. The text of the last NotifyActivity is compared with the
 * expected notice, so each setting left out must name its own message.
 */
package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.NotifyActivity;
import com.solmedor.smartship.R;
import com.solmedor.smartship.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataService's start checks: it stops and shows NotifyActivity with the message of the first
 * setting that is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
    private final DeviceHost mHost = new DeviceHost();

    @After
    public void tearDown() {
        mHost.stopService();
    }

    @Test
    public void missingSettingsStopTheServiceWithTheirMessage() throws Exception {
        // No settings file has been written yet, so the notice says the configuration was not
        // loaded.
        assertEquals("未成功加载配置文件，服务已停止", startAndReadNotice());

        // Each JSON below lacks one key: first serverPort, then serverAddress, then interfacePort,
        // which the notice calls the udp port.
        write(Settings.getSettingsJsonFile(), "{\"interfacePort\": 19601, \"serverAddress\": \"127.0.0.1\"}");
        assertEquals("未指定服务器端口，服务已停止", startAndReadNotice());

        write(Settings.getSettingsJsonFile(), "{\"interfacePort\": 19601, \"serverPort\": 19602}");
        assertEquals("未指定服务器地址，服务已停止", startAndReadNotice());

        write(Settings.getSettingsJsonFile(), "{\"serverAddress\": \"127.0.0.1\", \"serverPort\": 19602}");
        assertEquals("未指定udp端口，服务已停止", startAndReadNotice());
    }

    @Test
    public void settingsXmlWinsOverSettingsJsonAndABadOneLoadsNothing() throws Exception {
        write(Settings.getSettingsJsonFile(), "{\"interfacePort\": 1, \"serverAddress\": \"json\", \"serverPort\": 2, \"shipId\": 3}");
        // The port "0x4c91" is hexadecimal: 4×4096 + 12×256 + 9×16 + 1 = 19601, which is what
        // getInterfacePort is expected to return.
        write(Settings.getSettingsXmlFile(), "<settings><interface port=\"0x4c91\"/>"
                + "<server address=\"127.0.0.1\" port=\"19602\" network=\"wifi\"/><ship id=\"1001\"/></settings>");
        // init is expected to take the XML even though settings.json is complete, so none of the
        // JSON values (1, "json", 2, 3) show up.
        Settings settings = Settings.init();
        assertEquals(19601, settings.getInterfacePort());
        assertEquals("127.0.0.1", settings.getServerAddress());
        assertEquals(1001, settings.getShipId());
        // network="wifi" is expected to come back as 1.
        assertEquals(1, settings.getServerViaNetwork());

        // Each bad XML lacks one thing: a non-zero interface port, a server address, a ship id, or
        // a root named settings. init gives null for each of them.
        for (String bad : new String[] {"<settings><interface port=\"0\"/></settings>",
                "<settings><server port=\"19602\"/></settings>", "<settings><ship/></settings>", "<config/>"}) {
            write(Settings.getSettingsXmlFile(), bad);
            assertNull(bad, Settings.init());
        }
        // The bad XML written last is enough to stop the service with the load-failed notice, even
        // though settings.json is still complete.
        assertEquals("未成功加载配置文件，服务已停止", startAndReadNotice());
    }

    private String startAndReadNotice() {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DataService.class));
        mHost.pump();
        // A service that stopped itself is no longer found by the host.
        assertNull(mHost.service());
        // Removes the newest activity, the notice, so that the next call reads its own notice and
        // not an earlier one.
        NotifyActivity notice = (NotifyActivity) mHost.activities().remove(mHost.activities().size() - 1);
        return ((TextView) notice.findViewById(R.id.textview_message)).getText().toString();
    }

    private static void write(File file, String text) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
