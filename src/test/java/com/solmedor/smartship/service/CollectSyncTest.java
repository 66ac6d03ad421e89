package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.Settings;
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
    private final List<ParsedPLCPacket> mPackets = new ArrayList<>();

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
        mPlc.stop();
        mServer.stop();
    }

    private void startService() {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DataService.class));
        mHost.pump();
    }

    @Test
    public void datagramsReachTheListenersAndFramesKeyFramesAlarmsAndLogsAreConfirmed() throws Exception {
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
        waitFor(() -> count("plc.db", "packets_1", "synced IS NULL") == 0
                && count("alarm_events.db", "alarm_events", "synced IS NULL") == 0
                && count("sailing.db", "sailing_log", "synced IS NULL") == 0);
        assertEquals(mSettings.getShipId(), mServer.reportedShipId());
        assertTrue(mServer.mdf().contains("units=257:2,258:2"));
        assertTrue(mServer.count(0x0c10) > 0 && mServer.count(0x0c21) > 0);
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
        waitFor(() -> mServer.count(0x0c09) == 2);
        assertEquals(2, mServer.handshakes());
    }

    /** Rows of a table in the app's databases folder, or -1 while it is not there yet. */
    private long count(String db, String table, String where) {
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(Settings.getPlcDbFile().getParent() + "/" + db,
                null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(database, table, where);
        } catch (SQLiteException e) {
            return -1;
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            mHost.run(100);
        }
        assertTrue(condition.call());
    }
}
