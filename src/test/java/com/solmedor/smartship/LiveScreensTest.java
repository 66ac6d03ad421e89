/*
 * Runs the live screens against a PlcSimulator serving the sample configuration on localhost, and
 * draws the dial and gauge widgets into bitmaps to see their values change. The end-to-end test
 * lays out the sample files, starts the simulator and the data service, and steps real and looper
 * time through a DeviceHost until the overview's water temperature fills in. It then checks that
 * the text, the gauge, the dial needle and the ship status speed all reflect live data. The
 * remaining tests check gauge drawing, that a plain set cancels a running animation, and that
 * gauge measurement holds its size across passes and lays out again after resizing. Native
 * graphics mode is what lets the drawn pixels be read back.
 */
package com.solmedor.smartship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.widget.DashboardView;
import com.solmedor.smartship.widget.TickMarkTable;
import com.solmedor.smartship.widget.TickMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import plc.PlcSimulator;

/**
 * The screens that show live values: the ship overview's dials, gauges and texts and the ship
 * status screen, fed by DataService from the PLC stand-in; and the widgets drawing their values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScreensTest {

    @Test
    public void plcValuesTurnTheDialsAndFillTheShipOverviewAndStatusScreens() throws Exception {
        Settings settings = DeviceHost.laySampleConfiguration();
        DeviceHost host = new DeviceHost();
        // Serves the interface definition on the port named in the sample settings.
        PlcSimulator plc = new PlcSimulator(Settings.getInterfaceFile(), "localhost", settings.getInterfacePort(), 200);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets both activities finish layout, so the dial has a size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        DashboardView dial = dashboard.findViewById(R.id.dbv_left_engine);
        // The needle starts at the minimum, the start of the arc at 120 degrees.
        double angle = Math.toRadians(120);
        // The test samples a point 0.2 of the dial's width from its centre, in the 120-degree
        // direction. For a square dial the resting needle covers it, because the needle reaches
        // width/2 - 2 * width/12, about 0.33 of the width.
        int x = dial.getWidth() / 2 + (int) (dial.getWidth() * 0.2 * Math.cos(angle));
        int y = dial.getHeight() / 2 + (int) (dial.getWidth() * 0.2 * Math.sin(angle));
        int needleAtMinimum = draw(dial).getPixel(x, y);
        // The opaque needle colour set in DashboardView's constructor.
        assertEquals(0xFFE65100, needleAtMinimum);

        plc.start();
        try {
            // The service is only built on the next host.run, whose pump picks up this started
            // intent.
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DataService.class));
            TextView waterTemperature = dashboard.findViewById(R.id.tv_left_water_temp);
            // Waits up to about ten seconds (100 * 100 ms) for the first value, then 600 ms more,
            // longer than a dial's half-second animation.
            for (int i = 0; i < 100 && waterTemperature.getText().length() == 0; i++) {
                host.run(100);
            }
            host.run(600);
        } finally {
            plc.stop();
            host.stopService();
        }

        TextView waterTemperature = dashboard.findViewById(R.id.tv_left_water_temp);
        // The text and the gauge must carry the same reading, to within 0.001.
        assertEquals(Float.parseFloat(waterTemperature.getText().toString()),
                ((TickMarkTable) dashboard.findViewById(R.id.tmt_left_water_temperatura)).getCurrentValue(), 0.001);
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.tv_service_not_running).getVisibility());
        // The needle has left its resting place, so the sampled pixel no longer matches the needle
        // colour.
        assertNotEquals(needleAtMinimum, draw(dial).getPixel(x, y));
        // The ship status screen on MainActivity must show a speed read from the simulator, at
        // least 1100.
        int speed = Integer.parseInt(((TextView) main.findViewById(R.id.left_rotate_speed)).getText().toString());
        assertTrue(speed >= 1100);
    }

    @Test
    public void theGaugesDrawTheirValues() {
        TickMarkTable table = new TickMarkTable(RuntimeEnvironment.getApplication());
        TickMarkView bar = new TickMarkView(RuntimeEnvironment.getApplication());
        for (View gauge : new View[] {table, bar}) {
            // An exact 200x300 measure and layout give each view a size to draw into.
            gauge.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            gauge.layout(0, 0, 200, 300);
        }
        table.setCurrentValue(100f);
        bar.setCurrentValue(10f);
        Bitmap tableLow = draw(table);
        Bitmap barLow = draw(bar);
        table.setCurrentValue(900f);
        bar.setCurrentValue(90f);
        // Only a change in pixels is checked, not where the indicator lands.
        assertFalse(tableLow.sameAs(draw(table)));
        assertFalse(barLow.sameAs(draw(bar)));
    }

    @Test
    public void aNewValueStopsTheAnimationStillRunning() {
        TickMarkTable table = new TickMarkTable(RuntimeEnvironment.getApplication());
        // Starts an animation toward 900, then sets 100 without animation. Two seconds later the
        // value must still be 100, so the plain set must have cancelled the animation.
        table.setCurrentValue(900, true);
        table.setCurrentValue(100f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100f, table.getCurrentValue(), 0);
    }

    @Test
    public void theGaugesKeepTheirSizeOverMeasurePassesAndLayOutAgainWhenResized() {
        TickMarkTable table = new TickMarkTable(RuntimeEnvironment.getApplication());
        TickMarkView bar = new TickMarkView(RuntimeEnvironment.getApplication());
        int upTo20 = View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.AT_MOST);
        int upTo1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        for (View gauge : new View[] {table, bar}) {
            // A tight 20-pixel pass followed by a 1000-pixel pass: the second must not keep the
            // size clamped by the first.
            gauge.measure(upTo20, upTo20);
            gauge.measure(upTo1000, upTo1000);
            assertTrue(gauge.getMeasuredWidth() > 20 && gauge.getMeasuredHeight() > 20);
            gauge.layout(0, 0, gauge.getMeasuredWidth(), gauge.getMeasuredHeight());
        }
        // Resizing must request a new layout and make the next measure grow past the new 300-pixel
        // height.
        table.setTableSize(40, 300);
        bar.setSolidSize(35, 300);
        for (View gauge : new View[] {table, bar}) {
            assertTrue(gauge.isLayoutRequested());
            gauge.measure(upTo1000, upTo1000);
            assertTrue(gauge.getMeasuredHeight() > 300);
        }
    }

    private static Bitmap draw(View view) {
        // Uses the view's laid-out size, so the view must be measured and laid out first;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
