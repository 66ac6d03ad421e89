package com.solmedor.smartship.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmedor.smartship.parsers.AlarmDefine;
import com.solmedor.smartship.service.AlarmEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stores alarm events in the alarm_events table and tracks which rows are synced. Alarm
 * definitions are kept by id so that stored rows can be turned back into events.
 */
public class AlarmEventDbHelper extends SqliteMyHelper {
    private static final String TAG = "AlarmEventDbHelper";

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;

    /**
     * Keyed by alarm id. If alarmList has duplicate ids, the later definition replaces the earlier
     * one.
     */
    private Map<Integer, AlarmDefine> mAlarmMap;
    /**
     * Starts false. It is cleared by every insert and set only by setClean().
     */
    private boolean mIsClean;

    public AlarmEventDbHelper(File dbFile, List<AlarmDefine> alarmList) {
        super(dbFile, null, DATABASE_VERSION);
        mAlarmMap = new HashMap<Integer, AlarmDefine>();

        for(AlarmDefine alarm: alarmList) {
            mAlarmMap.put(alarm.getAlarmId(), alarm);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AlarmEventEntry.SQL_CREATE_TABLE);
    }

    /**
     * Version 1 is the only schema, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Refuses to open a database whose stored version is higher than DATABASE_VERSION.
        throw new RuntimeException("历史数据库版本比当前应用支持的版本更高，需升级应用");
    }

    /**
     * There is no transaction, so an exception partway through leaves the earlier rows inserted.
     */
    public void insertAlarmEvents(List<AlarmEvent> alarmEvents) {
        for(AlarmEvent event: alarmEvents) {
            insertEvent(event);
        }
    }

    /**
     * The cursor must be on a row. Returns null when the row's alarm id has no definition in
     * mAlarmMap, so callers must handle null.
     */
    public AlarmEvent createEventFromRecord(Cursor cursor) {
        int alarm_id = cursor.getInt(cursor.getColumnIndex(AlarmEventEntry.COLUMN_ALARM_ID));
        if (mAlarmMap.containsKey(alarm_id) == false) {
            return null;
        }

        AlarmDefine alarm = mAlarmMap.get(alarm_id);
        int type = cursor.getInt(cursor.getColumnIndex(AlarmEventEntry.COLUMN_TYPE));
        long time = cursor.getLong(cursor.getColumnIndex(AlarmEventEntry.COLUMN_TIME));
        long sequenceNumber = cursor.getLong(cursor.getColumnIndex(AlarmEventEntry.COLUMN_SEQUENCE));
        AlarmEvent event = AlarmEvent.reconstructAlarmEvent(alarm, type, time, sequenceNumber);

        // Status is stored only for type 1 events. For other types the column is NULL and the
        // status stays unset.
        if (!cursor.isNull(cursor.getColumnIndex(AlarmEventEntry.COLUMN_ALARM_STATUS))) {
            int status = cursor.getInt(cursor.getColumnIndex(AlarmEventEntry.COLUMN_ALARM_STATUS));
            event.setStatus(status);
        }

        // A UUID is stored only for types 3 and 4. NULL or empty text leaves the event's UUID
        // untouched.
        if (!cursor.isNull(cursor.getColumnIndex(AlarmEventEntry.COLUMN_UUID))) {
            String uuid_str = cursor.getString(cursor.getColumnIndex(AlarmEventEntry.COLUMN_UUID));
            if (uuid_str != null && !uuid_str.isEmpty()) {
                event.setUUID(UUID.fromString(uuid_str));
            }
        }

        return event;
    }

    public long insertEvent(AlarmEvent event) {
        // The flag is cleared before the write, so even a failed insert marks the helper as not
        // clean.
        mIsClean = false;
        ContentValues values = new ContentValues();
        // Seconds since the epoch, the same unit as COLUMN_SYNCED_TIME.
        long insertTime = System.currentTimeMillis() / 1000;
        values.put(AlarmEventEntry.COLUMN_INSERT_TIME, insertTime);
        values.put(AlarmEventEntry.COLUMN_ALARM_ID, event.getAlarm().getAlarmId());
        values.put(AlarmEventEntry.COLUMN_TYPE, event.getType());
        values.put(AlarmEventEntry.COLUMN_TIME, event.getTime());
        values.put(AlarmEventEntry.COLUMN_SEQUENCE, event.getSequenceNumber());
        if (event.getType() == AlarmEvent.EVENT_STATUS_DETECTED) {
            // Records the definition's current status at insert time, not a value carried by the
            // event.
            values.put(AlarmEventEntry.COLUMN_ALARM_STATUS, event.getAlarm().getStatus());
        } else if ((event.getType() == AlarmEvent.EVENT_ALARM_TRIGGERED) ||
                (event.getType() == AlarmEvent.EVENT_ALARM_DISMISSED)) {
            // Types 3 and 4 always carry the UUID of their trigger.
            values.put(AlarmEventEntry.COLUMN_UUID, event.getUUID().toString());
        }

        // Insert the new row, returning the primary key value of the inserted row.
        return getWritableDatabase().insert(AlarmEventEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns at most limit ids above hasSyncId that are still unsynced, in ascending order. For
     * example, hasSyncId 10 and limit 3 give 11, 12, 13 when those rows are unsynced. SQLite
     * treats a negative limit as no limit.
     */
    public List<Long> queryUnSyncedAlarms(int limit, long hasSyncId) {
        List<Long> bulkIds = new ArrayList<Long>();

        String selection = AlarmEventEntry._ID + " > ? AND " +
                AlarmEventEntry.COLUMN_SYNCED + " IS NULL";
        String[] args = {String.valueOf(hasSyncId)};
        String order = AlarmEventEntry._ID + " ASC";
        String countNum = String.valueOf(limit);
        Cursor cursor = getWritableDatabase().query(
                AlarmEventEntry.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                args,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                order,               // The sort order
                countNum);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    bulkIds.add(AlarmEventEntry.getIdFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return bulkIds;
    }

    /**
     * Returns an open cursor already on the newest unsynced row, which the caller must close.
     * Returns null when every row is synced.
     */
    public Cursor getLastUnsyncedEntryCursor() {
        String selection = AlarmEventEntry.COLUMN_SYNCED + " IS NULL";
        String order = AlarmEventEntry._ID + " DESC";
        String countNum = String.valueOf(1);
        Cursor cursor = getWritableDatabase().query(
                AlarmEventEntry.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                order,               // The sort order
                countNum);

        if (cursor.moveToFirst()) {
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns 0 when nothing is unsynced. Automatically assigned row ids start at 1, so 0 never
     * names a row.
     */
    public long getLastUnsyncedEntryId() {
        String selection = AlarmEventEntry.COLUMN_SYNCED + " IS NULL";
        String order = AlarmEventEntry._ID + " DESC";
        String countNum = String.valueOf(1);
        Cursor cursor = getWritableDatabase().query(
                AlarmEventEntry.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                order,               // The sort order
                countNum);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(AlarmEventEntry._ID));
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks one row synced, stamped in seconds. An unknown rowId updates nothing.
     */
    public void setRowAsSynced(long rowId) {
        ContentValues values = new ContentValues();
        values.put(AlarmEventEntry.COLUMN_SYNCED, 1);
        values.put(AlarmEventEntry.COLUMN_SYNCED_TIME, System.currentTimeMillis() / 1000);
        String selection = AlarmEventEntry._ID + " = ?";
        String[] args = {String.valueOf(rowId)};
        getWritableDatabase().update(AlarmEventEntry.TABLE_NAME, values,
                selection, args);
    }

    /**
     * Returns a cursor on the matching row, which the caller must close, or null if no row has
     * that id.
     */
    public Cursor queryRow(long rowId) {
        String selection = AlarmEventEntry._ID + " = " + rowId;
        Cursor cursor = getWritableDatabase().query(
                AlarmEventEntry.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public boolean isClean() {
        return mIsClean;
    }

    public void setClean() {
        mIsClean = true;
    }
}
