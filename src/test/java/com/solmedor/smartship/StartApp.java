package com.solmedor.smartship;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.db.SailingLogEntry;
import com.xinuo.support.XnSupport;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import plc.PlcSimulator;
import shore.ShoreServer;

/**
 * The start: runs the app in Robolectric as a device would, for -Dseconds (60 by default), beside
 * the shore server and PLC stand-ins, with the sample configuration of stubs/sample laid into the
 * app's main folder. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property "seconds" and falls back to 60 when it is
        // absent or not an integer.
        int seconds = Integer.getInteger("seconds", 60);
        // This must come first, because the server's port and ship id and the PLC's interface file
        // and port all come from the configuration it lays down.
        Settings settings = DeviceHost.laySampleConfiguration();

        ShoreServer server = new ShoreServer(settings.getServerPort(), settings.getShipId(), 10000);
        server.start();
        PlcSimulator plc = new PlcSimulator(Settings.getInterfaceFile(), "localhost", settings.getInterfacePort(), 500);
        plc.start();

        DeviceHost host = new DeviceHost();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (int second = 1; second <= seconds; second++) {
            host.run(1000);
            if (second % 5 == 0) {
                XnSupport.getInstance().reportLocation(position(second));
                // The last activity that host.activities() lists is taken as the one on top; the
                // dashboard stands in while that list is empty.
                Activity top = host.activities().isEmpty() ? dashboard : host.activities().get(host.activities().size() - 1);
                System.out.println("[" + second + " s] " + top.getClass().getSimpleName() + ": "
                        + String.join(" | ", DeviceHost.texts(top.getWindow().getDecorView())));
            }
        }

        // The database is opened only after the run and is closed as soon as the last entry has
        // been read.
        SailingLogDbHelper logs = new SailingLogDbHelper(Settings.getSailingLogDbFile());
        SailingLogEntry log = logs.getLastSailingLog();
        logs.close();
        System.out.println(server.report());
        // Prints "none" when there is no log, otherwise something like "#3 finished" or "#3
        // started".
        System.out.println("sailing log: " + (log == null ? "none" : "#" + log.getId() + (log.isFinished() ? " finished" : " started")));
        screenshot(dashboard.getWindow().getDecorView(), new File("target/start-screen.png"));

        host.stopService();
        plc.stop();
        server.stop();
    }

    /** A fix moving north-east at about 4 m/s. */
    private static Location position(int second) {
        Location location = new Location();
        location.setFixed(true);
        location.setDate(System.currentTimeMillis());
        location.setSpeed(8.0f);
        location.setTrueCourse(45.0f);
        // Latitude grows by 0.000025 and longitude by 0.000029 per second; at second 5 the fix is
        // 30.000125, 122.000145, and fixes reported 5 seconds apart differ by 0.000125 and
        // 0.000145.
        location.setLatlng(new Latlng(30.0 + second * 0.000025, 122.0 + second * 0.000029));
        return location;
    }

    private static void screenshot(View view, File file) {
        try {
            // A view not yet laid out has zero width or height, and createBitmap then throws; that
            // throw lands in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
