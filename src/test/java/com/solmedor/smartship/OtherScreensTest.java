/*
 * Covers screens and receivers outside the dashboard flow; each test builds its activity or sends
 * its broadcast directly under Robolectric. One test checks that the notice shows its message
 * extra and closes on OK. Another checks that the web view loads the given file and that clicking
 * the test screen's first control leaves it open. A third checks that the log screen opens on the
 * last 300 lines of the most recently modified log and reads it again on refresh. The last checks
 * that boot starts the data service, and that shutdown stamps a time only on a sailing log not yet
 * finished.
 */
package com.solmedor.smartship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.service.DataService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notice, web view, test and log screens, and the boot and shutdown broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh DeviceHost and, with
     * it, an unbindable data service.
     */
    private final DeviceHost mHost = new DeviceHost();

    @Test
    public void theNoticeShowsItsMessageAndOkClosesIt() {
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class,
                new Intent(mApp, NotifyActivity.class).putExtra("message", "未指定udp端口，服务已停止")).setup().get();
        assertEquals("未指定udp端口，服务已停止", ((TextView) notice.findViewById(R.id.textview_message)).getText().toString());
        notice.findViewById(R.id.button_default).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void theWebViewLoadsTheFileItIsGivenAndTheTestScreenOpens() {
        File page = new File(Settings.getMainDir(), "manual.html");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, WebviewActivity.newIntent(mApp, page)).setup().get();
        // The expected URL is the fixed prefix joined to the file's path exactly as the File gives
        // it.
        assertEquals("file:///" + page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = test.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(test.isFinishing());
    }

    @Test
    public void theLogScreenShowsTheNewestLogsLastLinesAndRefreshReadsNewOnes() throws Exception {
        File older = new File(Settings.getLogsDir(), "older.txt");
        write(older, "old line", 1, 10, false);
        // A minute older than the next file, so the screen must pick newest.txt by modification
        // time.
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newest = new File(Settings.getLogsDir(), "newest.txt");
        write(newest, "line ", 1, 305, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Button) main.findViewById(R.id.button_log)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = main.findViewById(R.id.recycler_view);
        // The list fills in asynchronously, so the test polls instead of idling once.
        waitForFirstLine(lines, "line 6");
        assertEquals(300, lines.getAdapter().getItemCount());
        assertEquals("line 7", ((TextView) lines.getChildAt(1)).getText().toString());

        write(newest, "line ", 306, 307, true);
        main.findViewById(R.id.button_refresh).performClick();
        waitForFirstLine(lines, "line 8");
        assertEquals(300, lines.getAdapter().getItemCount());
    }

    @Test
    public void bootStartsTheServiceAndShutdownStampsOnlyAnUnfinishedLog() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        SailingLogDbHelper logs = new SailingLogDbHelper(Settings.getSailingLogDbFile());
        // A finished log must be left alone by shutdown: its shutdown time stays 0.
        logs.insertSailingLog(1000, null, 0);
        logs.finishLastSailingLog(2000, null, 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logs.getLastSailingLog().getLastShutdownTime());

        // An unfinished log must get the current time in seconds at shutdown.
        logs.insertSailingLog(3000, null, 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // Shutdown times are in seconds; the two-second tolerance covers the gap between the
        // broadcast and this check.
        assertEquals(System.currentTimeMillis() / 1000, logs.getLastSailingLog().getLastShutdownTime(), 2);
        logs.close();
    }

    private static void waitForFirstLine(RecyclerView lines, String first) throws InterruptedException {
        // Up to 100 rounds of idling plus a 50 ms sleep, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (lines.getChildCount() > 0 && first.equals(((TextView) lines.getChildAt(0)).getText().toString())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the log screen does not begin with " + first);
    }

    private static void write(File file, String prefix, int from, int to, boolean append) throws IOException {
        // Writes one line per number from from to to, both included; append false empties the file
        // first.
        try (Writer writer = new FileWriter(file, append)) {
            for (int i = from; i <= to; i++) {
                writer.write(prefix + i + "\n");
            }
        }
    }
}
