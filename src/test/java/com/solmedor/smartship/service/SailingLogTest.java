package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.db.SailingLogEntry;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sailing log as CollectThread keeps it: engine speed (analog 257 or 276) at or above 300 for
 * over 30 s starts a log, below 300 for over 30 s finishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SailingLogTest {
    /**
     * Epoch seconds taken when the test object is built; every packet and fix time is an offset
     * from it, and the third test places its old logs before it.
     */
    private final long mStart = System.currentTimeMillis() / 1000;
    private SailingLogDbHelper mLogs;
    /**
     * Set by the start listener on a failed start or a fatal error, and otherwise left null, which
     * startCollecting asserts.
     */
    private String mFailure;

    @Before
    public void setUp() throws Exception {
        DeviceHost.laySampleConfiguration();
        mLogs = new SailingLogDbHelper(Settings.getSailingLogDbFile());
    }

    @Test
    public void overThirtySecondsOfEngineSpeedStartAndFinishALogThatAddsUpTheMeters() {
        // Time is driven by hand: each packet call hands CollectThread one analog value and an
        // optional fix stamped mStart + t seconds, so one-second steps need no waiting.
        startCollecting();
        // t = 0 to 30 spans exactly 30 s, not over 30 s, so the status is still unknown and no log
        // exists yet.
        for (int t = 0; t <= 30; t++) {
            packet(t, 257, 1200, position(t));
        }
        assertEquals(SailingMonitor.SAILING_STATUS_UNKNOWN, CollectThread.get().test_GetSailingStatus());
        assertNull(mLogs.getLastSailingLog());

        // At t = 31 the speed has been at or above 300 for 31 s. A value of exactly 300 counts as
        // running, and unit 276 counts as well as 257, so the log starts here.
        packet(31, 276, 300, position(31));
        assertEquals(SailingMonitor.SAILING_STATUS_SAILING, CollectThread.get().test_GetSailingStatus());
        assertFalse(mLogs.getLastSailingLog().isFinished());

        // 299 is below the threshold. From t = 32 to 62 is 30 s, not over 30 s, so the log stays
        // open.
        for (int t = 32; t <= 62; t++) {
            packet(t, 257, 299, position(t));
        }
        assertFalse(mLogs.getLastSailingLog().isFinished());
        // At t = 63 the speed has been below 300 for 31 s, which finishes the log.
        packet(63, 257, 0, position(63));

        SailingLogEntry log = mLogs.getLastSailingLog();
        assertEquals(1, log.getId());
        assertTrue(log.isFinished());
        // 32 s at about 4 m/s, counted in steps of at least 2 s.
        assertEquals(128, log.getMeters(), 16);
        assertEquals(SailingMonitor.SAILING_STATUS_STOPPED, CollectThread.get().getShipStatus());
    }

    @Test
    public void aJumpOfTheFixRightAfterTheStartIsNotCounted() {
        startCollecting();
        for (int t = 0; t <= 31; t++) {
            packet(t, 257, 1200, position(t));
        }
        // Two seconds after the start the fix jumps 1.1 km: faster than any ship.
        Location jump = position(33);
        jump.setLatlng(new Latlng(jump.getLatlng().getLatitude() + 0.01, 122));
        packet(33, 257, 1200, jump);
        // The jump is the only step after the start at t = 31, so leaving it out keeps the meters
        // at 0.
        assertEquals(0, mLogs.getLastSailingLog().getMeters(), 0);
    }

    @Test
    public void aLogLeftOpenByAnEarlierRunIsClosedAfterAnHourAndContinuedWithinAQuarter() {
        // The run that left this log open shut down 7200 s ago, which is two hours and more than
        // one, so starting the thread is expected to finish the log.
        mLogs.insertSailingLog(mStart - 9000, new Latlng(30, 122), 80f);
        mLogs.setLastShutdownTime(1, mStart - 7200);
        startCollecting();
        assertTrue(mLogs.getLastSailingLog().isFinished());

        // This run shut down 600 s ago, which is ten minutes and within the quarter hour. After 31
        // s of running, log 2 is expected to continue and stay open rather than a log 3 being
        // started.
        mLogs.insertSailingLog(mStart - 3000, new Latlng(30, 122), 80f);
        mLogs.setLastShutdownTime(2, mStart - 600);
        startCollecting();
        for (int t = 0; t <= 31; t++) {
            // A null location means these packets carry engine speed only.
            packet(t, 257, 1200, null);
        }
        assertEquals(2, mLogs.getLastSailingLog().getId());
        assertFalse(mLogs.getLastSailingLog().isFinished());
    }

    private void startCollecting() {
        CollectThread.get().startSynchronized(new CollectThread.CollectListener() {
            @Override
            public void onStartFailed(String message) {
                mFailure = message;
            }

            @Override
            public void onStartSucceed(PLCDbHelper dbHelper, SailingLogDbHelper logDbHelper, DeviceDefine deviceDefine,
                                       AlarmEventDbHelper alarmEvents) {
            }

            @Override
            public void onFatalError(String message) {
                mFailure = message;
            }

            @Override
            public void packetReceived(ParsedPLCPacket packet) {
            }
        });
        assertNull(mFailure);
    }

    private void packet(int t, int unit, float speed, Location location) {
        Map<Integer, AnalogValue> analog = new HashMap<>();
        analog.put(unit, new AnalogValue(speed));
        CollectThread.get().receivedParsedPacket(mStart + t, new ParsedPLCPacket(analog, new HashMap<>()), location, false);
    }

    /** A fix moving north at about 4 m/s. */
    private Location position(int t) {
        Location location = new Location();
        location.setFixed(true);
        // Location dates are in milliseconds, hence the factor of 1000 on the second-based time.
        location.setDate((mStart + t) * 1000);
        // 0.000036 degrees of latitude is about 0.000036 × 111 km ≈ 4 m, so one step per second
        // gives about 4 m/s, with the longitude fixed at 122.
        location.setLatlng(new Latlng(30 + t * 0.000036, 122));
        return location;
    }
}
