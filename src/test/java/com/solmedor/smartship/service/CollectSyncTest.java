package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plc.PlcSimulator;
import shore.ShoreServer;

/**
 * Collect, alarms and sync, as DataService joins CollectThread and SyncThread, against the PLC
 * and shore server stand-ins on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectSyncTest {
    private DeviceHost mHost;
    private Settings mSettings;
    private PlcSimulator mPlc;
    private ShoreServer mServer;
    /**
     * Filled only by the listener registered in the first test.
     */
    private final List<ParsedPLCPacket> mPackets = new ArrayList<>();
    /**
     * Stays null until onStartSucceed sets it; pass() uses that null to choose between pumping and
     * sleeping.
     */
    private Runnable mStartSync;

    @Before
    public void setUp() throws Exception {
        mSettings = DeviceHost.laySampleConfiguration();
        mHost = new DeviceHost();
        mPlc = new PlcSimulator(Settings.getInterfaceFile(), "localhost", mSettings.getInterfacePort(), 200);
        mServer = new ShoreServer(mSettings.getServerPort(), mSettings.getShipId(), 1000);
    }

    @After
    public void tearDown() {
        mHost.stopService();
        SyncThread.get().quit();
        CollectThread.get().quit();
        mPlc.stop();
        mServer.stop();
    }

    private void startService() {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DataService.class));
        // The pump lets DeviceHost act on the start request before the test goes on to
        // mHost.service().
        mHost.pump();
    }

    @Test
    public void datagramsReachTheListenersAndFramesKeyFramesAlarmsAndLogsAreConfirmed() throws Exception {
        // A finished sailing log is written before the service starts, so sailing.db holds a row
        // whose synced column is still null until the server confirms it.
        SailingLogDbHelper logs = new SailingLogDbHelper(Settings.getSailingLogDbFile());
        logs.insertSailingLog(1000, new Latlng(30, 122), 50f);
        logs.finishLastSailingLog(2000, new Latlng(30.1, 122.1), 40f);
        logs.close();

        mPlc.start();
        startService();
        mHost.service().registerListener(new DataService.DataServiceListener() {
            @Override
            public void receivedPLCData(ParsedPLCPacket data) {
                mPackets.add(data);
            }

            @Override
            public void receivedLocation(Location location) {
            }

            @Override
            public void serverEvent(int event) {
            }
        });
        // No server yet: frames wait in the queue, and key frames pushed out of it go to plc.db.
        waitFor(() -> count("plc.db", "packets_1", null) > 0);
        assertTrue(mPackets.get(0).getAnalogValues().get(257).intValue() >= 1100);
        assertEquals(1, (int) mPackets.get(0).getDigitalValues().get(1));

        mServer.start();
        // All three tables must reach zero unsynced rows; a missing table counts -1, so it cannot
        // satisfy "== 0".
        waitFor(() -> count("plc.db", "packets_1", "synced IS NULL") == 0
                && count("alarm_events.db", "alarm_events", "synced IS NULL") == 0
                && count("sailing.db", "sailing_log", "synced IS NULL") == 0);
        assertEquals(mSettings.getShipId(), mServer.reportedShipId());
        assertTrue(mServer.mdf().contains("units=257:2,258:2"));
        assertTrue(mServer.count(0x0c10) > 0 && mServer.count(0x0c21) > 0);
        // Each stored alarm event is expected to be sent, so the server must count at least as
        // many 0x0ca5 messages as there are rows.
        assertTrue(count("alarm_events.db", "alarm_events", null) >= 3);
        assertTrue(mServer.count(0x0ca5) >= 3);
        assertEquals(DataService.SERVER_EVENT_DATA_SENT, mHost.service().getLastServerEvent());
        waitFor(() -> mServer.count(ShoreServer.CODE_ECHO) > 0);
    }

    @Test
    public void itConnectsAgainAfterTheServerClosesTheConnection() throws Exception {
        mServer.start();
        mPlc.start();
        startService();
        waitFor(() -> mServer.handshakes() == 1 && mServer.confirmed() > 0);
        mServer.dropConnections();
        // After the drop the server must see a second 0x0c09 message, and the check below expects
        // exactly two handshakes.
        waitFor(() -> mServer.count(0x0c09) == 2);
        assertEquals(2, mServer.handshakes());
    }

    @Test
    public void aRefusedHandshakeIsTriedAgainOnlyAfterAPause() throws Exception {
        // A ship id one higher than the configured one makes the server refuse the handshake; this
        // replaces setUp's server, which was never started, and tearDown stops the new one.
        mServer = new ShoreServer(mSettings.getServerPort(), mSettings.getShipId() + 1, 1000);
        mServer.start();
        startService();
        waitFor(() -> mServer.refusals() > 0);
        mHost.run(2500);
        // Over the 2.5 s after the first refusal, at most 4 refusals in total may be counted.
        assertTrue(mServer.refusals() <= 4);
    }

    @Test
    public void aKeyFrameCarryingAlarmEventsIsConfirmedUnderItsOwnSequence() throws Exception {
        mServer.start();
        startCollecting();
        // The first datagram's packet also carries the status of every alarm.
        CollectThread.get().receivedPacket(new byte[32], true);
        // SyncThread starts only after the key frame is queued, so the first thing it sends
        // carries the alarm statuses.
        mStartSync.run();
        waitFor(() -> mServer.confirmed() > 0);
        // The count is taken once confirmation is seen; waiting for more than one further echo
        // shows the ship kept reading after the confirmation.
        int echoes = mServer.count(ShoreServer.CODE_ECHO);
        // An echo to a ping sent after the confirmation: the ship has read the confirmation.
        waitFor(() -> mServer.count(ShoreServer.CODE_ECHO) > echoes + 1);
        SyncThread.get().quit();
        // Zero rows means the key frame was sent and confirmed, not pushed out into plc.db.
        assertEquals(0, count("plc.db", "packets_1", null));
    }

    @Test
    public void historyLeftUnconfirmedWhenTheConnectionDropsIsSentAgain() throws Exception {
        startCollecting();
        storeKeyFrames(20);
        mServer.holdConfirmations(true);
        mServer.start();
        mStartSync.run();
        // With confirmations held, all 20 stored frames are expected on the server before the
        // connection is dropped.
        waitFor(() -> mServer.count(0x0c10) == 20);
        pass(500);
        mServer.dropConnections();
        mServer.holdConfirmations(false);
        // Realtime frames let the ship find the connection gone.
        waitFor(() -> {
            // Each poll hands in one realtime datagram before counting the rows still unsynced.
            CollectThread.get().receivedPacket(new byte[32], false);
            return count("plc.db", "packets_1", "synced IS NULL") == 0;
        });
        assertEquals(2, mServer.handshakes());
    }

    @Test
    public void historyBeyondTheHundredAndTwentyEightAwaitingConfirmationIsSentAfterThem() throws Exception {
        startCollecting();
        storeKeyFrames(140);
        mServer.holdConfirmations(true);
        mServer.start();
        mStartSync.run();
        // With confirmations held, sending stops at 128; the remaining 12 may go only after
        // confirmations are released.
        waitFor(() -> mServer.count(0x0c10) == 128);
        pass(500);
        mServer.holdConfirmations(false);
        waitFor(() -> count("plc.db", "packets_1", "synced IS NULL") == 0);
        // Exactly 140 means each stored frame reached the server once.
        assertEquals(140, mServer.count(0x0c10));
    }

    /** CollectThread set up as DataService does, its datagrams handed in by the test; mStartSync starts SyncThread. */
    private void startCollecting() {
        Settings.init();
        CollectThread.get().startSynchronized(new CollectThread.CollectListener() {
            @Override
            public void onStartSucceed(PLCDbHelper db, SailingLogDbHelper logs, DeviceDefine device, AlarmEventDbHelper alarms) {
                // The lambda keeps the helpers from the callback, so SyncThread can be started
                // later with the same databases and device definition that CollectThread uses.
                mStartSync = () -> SyncThread.get().start(RuntimeEnvironment.getApplication(), db, logs, device, alarms, null);
            }

            @Override
            public void onStartFailed(String message) {
            }

            @Override
            public void onFatalError(String message) {
            }

            @Override
            public void packetReceived(ParsedPLCPacket packet) {
            }
        });
    }

    /** Key frames that no one takes from the queue: all but the two left in it, then dropped, go to plc.db. */
    private void storeKeyFrames(int count) {
        // Two frames more than asked are handed in, and the two still queued are cleared, leaving
        // count frames in plc.db.
        for (int i = 0; i < count + 2; i++) {
            CollectThread.get().receivedPacket(new byte[32], true);
        }
        CollectThread.getQueue().clear();
    }

    /** Without DataService the main looper stands still, so the app does not start it either. */
    private void pass(long millis) throws InterruptedException {
        if (mStartSync == null) {
            mHost.run(millis);
        } else {
            Thread.sleep(millis);
        }
    }

    /** Rows of a table in the app's databases folder, or -1 while it is not there yet. */
    private long count(String db, String table, String where) {
        // The databases folder is taken as plc.db's parent; any SQLiteException, such as a missing
        // file or table, yields -1.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(Settings.getPlcDbFile().getParent() + "/" + db,
                null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(database, table, where);
        } catch (SQLiteException e) {
            return -1;
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most about 30 s of polling; the condition is checked once more afterwards, so a
        // timeout fails on that final assertion.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            pass(100);
        }
        assertTrue(condition.call());
    }
}
