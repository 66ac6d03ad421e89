/*
 * Feeds AlarmsManager hand-built packets and checks the events it returns for each change in an
 * alarm's state: detected, triggered, dismissed and lost. A second test runs CollectThread on raw
 * datagrams and queries the alarm_events table through the helper that its start callback hands
 * back. The last test checks that a file rejected by startup leaves the alarms loaded before.
 * packet() puts water temperature under analog 258, fixed values under 276 and 278, and bilge
 * level under digital 3, which is left out when given null.
 */
package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.parsers.ParsedPLCPacket;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * alarms.xml expressions evaluated on every packet: the state changes that make events.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    @Test
    public void eachChangeOfAnAlarmsStateMakesItsEvent() throws Exception {
        AlarmsManager alarms = new AlarmsManager();
        assertTrue(alarms.startup(new FileInputStream("stubs/sample/alarms.xml")));

        // The first packet gives a status event for each of the sample's three alarms, whichever
        // way each one evaluates.
        List<AlarmEvent> events = alarms.receivedPlcPacket(1, packet(70, 1));
        assertEquals(3, events.size());
        for (AlarmEvent event : events) {
            assertEquals(AlarmEvent.EVENT_STATUS_DETECTED, event.getType());
        }
        assertEquals(Integer.MIN_VALUE, events.get(0).getStatus());
        assertEquals(-2147483647, events.get(2).getStatus());

        // Moving analog 258 from 70 to 85 triggers alarm 1; at 86 its state is unchanged, so that
        // packet gives no events.
        AlarmEvent triggered = alarms.receivedPlcPacket(2, packet(85, 1)).get(0);
        assertEquals(AlarmEvent.EVENT_ALARM_TRIGGERED, triggered.getType());
        assertEquals(1, triggered.getAlarm().getAlarmId());
        assertNotNull(triggered.getUUID());
        assertTrue(alarms.receivedPlcPacket(3, packet(86, 1)).isEmpty());

        List<AlarmEvent> dismissed = alarms.receivedPlcPacket(4, packet(70, 0));
        assertEquals(2, dismissed.size());
        assertEquals(AlarmEvent.EVENT_ALARM_DISMISSED, dismissed.get(0).getType());
        // The dismissal carries the UUID of the trigger it ends and the next sequence number after
        // it.
        assertEquals(triggered.getUUID(), dismissed.get(0).getUUID());
        assertEquals(triggered.getSequenceNumber() + 1, dismissed.get(0).getSequenceNumber());
        // The bilge alarm held from the first packet and was never triggered: its clearing is a status.
        assertEquals(AlarmEvent.EVENT_STATUS_DETECTED, dismissed.get(1).getType());
        assertEquals(Integer.MIN_VALUE, dismissed.get(1).getStatus());

        // Without digital unit 3 its expression cannot be evaluated; without data at all, none can.
        List<AlarmEvent> lost = alarms.receivedPlcPacket(5, packet(70, null));
        assertEquals(1, lost.size());
        assertEquals(AlarmEvent.EVENT_STATUS_LOST, lost.get(0).getType());
        // Two events are expected at the first timeout and none at the second, because nothing
        // changes between the two timeouts.
        assertEquals(2, alarms.onPlcPacketTimeout(6).size());
        assertTrue(alarms.onPlcPacketTimeout(7).isEmpty());
    }

    @Test
    public void anAlarmHeldFromTheFirstDatagramIsStoredWhenItClearsAndThePacketGoesOn() throws Exception {
        DeviceHost.laySampleConfiguration();
        List<ParsedPLCPacket> received = new ArrayList<>();
        // A one-element array lets the anonymous listener hand the helper out, since captured
        // locals must be effectively final.
        AlarmEventDbHelper[] stored = new AlarmEventDbHelper[1];
        CollectThread.get().startSynchronized(new CollectThread.CollectListener() {
            @Override
            public void onStartFailed(String message) {
            }

            @Override
            public void onStartSucceed(PLCDbHelper dbHelper, SailingLogDbHelper logDbHelper, DeviceDefine deviceDefine,
                                       AlarmEventDbHelper alarmEvents) {
                stored[0] = alarmEvents;
            }

            @Override
            public void onFatalError(String message) {
            }

            @Override
            public void packetReceived(ParsedPLCPacket packet) {
                received.add(packet);
            }
        });
        byte[] datagram = new byte[32];
        datagram[30] = 0x04; // digital 3, the bilge level, on
        // The query below uses stored[0], so the test relies on onStartSucceed having run by the
        // time startSynchronized returns.
        CollectThread.get().receivedPacket(datagram, false);
        datagram[30] = 0;
        CollectThread.get().receivedPacket(datagram, false);

        // Each datagram is expected to reach the listener as exactly one parsed packet.
        assertEquals(2, received.size());
        try (Cursor rows = stored[0].getReadableDatabase().rawQuery(
                "SELECT type, status FROM alarm_events WHERE alarm_id = ? ORDER BY _id", new String[]{"3"})) {
            // The first row is the status from the first datagram and the last is its clearing,
            // which is expected to be stored as a status rather than a dismissal.
            assertEquals(2, rows.getCount());
            rows.moveToLast();
            assertEquals(AlarmEvent.EVENT_STATUS_DETECTED, rows.getInt(0));
            assertEquals(Integer.MIN_VALUE, rows.getInt(1));
        }
    }

    @Test
    public void aFileWithARepeatedIdKeepsTheAlarmsOfBefore() throws Exception {
        AlarmsManager alarms = new AlarmsManager();
        assertTrue(alarms.startup(new FileInputStream("stubs/sample/alarms.xml")));
        // Two alarms share ID 1, which startup is expected to reject.
        String repeated = "<root><Alarms><Alarm ID=\"1\" TITLE=\"a\" EXPR=\"true\"/><Alarm ID=\"1\" TITLE=\"b\" EXPR=\"true\"/></Alarms></root>";
        assertFalse(alarms.startup(new ByteArrayInputStream(repeated.getBytes(StandardCharsets.UTF_8))));
        // The sample's three alarms are still listed, so the rejected load replaced nothing.
        assertEquals(3, alarms.getAlarmList().size());
    }

    private static ParsedPLCPacket packet(float waterTemperature, Integer bilgeLevel) {
        Map<Integer, AnalogValue> analog = new HashMap<>();
        analog.put(258, new AnalogValue(waterTemperature));
        analog.put(276, new AnalogValue(1200f));
        analog.put(278, new AnalogValue(100f));
        Map<Integer, Integer> digital = new HashMap<>();
        if (bilgeLevel != null) {
            digital.put(3, bilgeLevel);
        }
        return new ParsedPLCPacket(analog, digital);
    }
}
