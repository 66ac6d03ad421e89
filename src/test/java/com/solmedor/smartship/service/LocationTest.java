/*
 * Lays out the sample configuration, creates DataService under Robolectric and registers a
 * listener that only collects locations. It then reports positions through the XnSupport stub,
 * whose reportLocation calls its location listener at once. Once the main looper is idled, the
 * test expects only the fixed report to have reached the listener. After the fix is reported
 * again, it expects an AggregatedPacket built from AisData's current location to carry longitude,
 * latitude and speed under AIS ids 791, 792 and 770.
 */
package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.xinuo.support.XnSupport;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The positioning device hands its fixes to DataService, which forwards them to its listeners, and
 * frames carry the current one as AIS values.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void fixedLocationsReachTheListenersAndTheFramesAisValues() throws Exception {
        DeviceHost.laySampleConfiguration();
        com.solmedor.smartship.configs.MidTidConfig.reload();
        ServiceController<DataService> service = Robolectric.buildService(DataService.class).create();
        List<Location> received = new ArrayList<>();
        service.get().registerListener(new DataService.DataServiceListener() {
            @Override
            public void receivedPLCData(ParsedPLCPacket data) {
            }

            @Override
            public void receivedLocation(Location location) {
                received.add(location);
            }

            @Override
            public void serverEvent(int event) {
            }
        });

        Location fix = new Location();
        fix.setFixed(true);
        fix.setSpeed(8.5f);
        fix.setLatlng(new Latlng(30.25, 122.5));
        Location searching = new Location();
        // This report keeps fixed at the stub's default of false, so it stands for a receiver
        // still searching.
        searching.setLatlng(new Latlng(0, 0));
        XnSupport.getInstance().reportLocation(fix);
        XnSupport.getInstance().reportLocation(searching);
        // Runs the tasks queued on the main looper before the list is checked; without this step
        // the listener count is not settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertSame(fix, received.get(0));
        // The later unfixed report is expected to leave AisData with no current location, not with
        // the earlier fix.
        assertEquals(null, AisData.getCurrentLocation());

        // The current location is read right after this report without idling the looper, so the
        // test expects AisData to be updated at once.
        XnSupport.getInstance().reportLocation(fix);
        AggregatedPacket frame = new AggregatedPacket(null, AisData.getCurrentLocation());
        assertEquals(122.5, frame.getAisData().get(791).doubleValue(), 0);
        assertEquals(30.25, frame.getAisData().get(792).doubleValue(), 0);
        assertEquals(8.5, frame.getAisData().get(770).doubleValue(), 0);
        service.destroy();
    }
}
