/*
 * Defines the alarm_events table: its column names, the CREATE TABLE statement built from them,
 * and a helper that reads a row's id from a cursor. _ID comes from BaseColumns.
 */
package com.solmedor.smartship.db;

import android.database.Cursor;
import android.provider.BaseColumns;

public class AlarmEventEntry implements BaseColumns {
    public static final String TABLE_NAME = "alarm_events";
    public static final String COLUMN_INSERT_TIME = "insert_time";
    public static final String COLUMN_SYNCED = "synced";
    public static final String COLUMN_SYNCED_TIME = "synced_time";
    public static final String COLUMN_ALARM_ID = "alarm_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_SEQUENCE = "sequence_num";
    public static final String COLUMN_ALARM_STATUS = "status";
    public static final String COLUMN_UUID = "uuid";

    /**
     * _ID is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when an insert
     * gives none; every other column has no constraint and may hold NULL.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_INSERT_TIME + " INTEGER, " +
                    COLUMN_SYNCED + " INTEGER, " +
                    COLUMN_SYNCED_TIME + " INTEGER, " +
                    COLUMN_ALARM_ID + " INTEGER, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_TIME + " INTEGER, " +
                    COLUMN_SEQUENCE + " INTEGER, " +
                    COLUMN_ALARM_STATUS + " INTEGER, " +
                    COLUMN_UUID + " TEXT)";

    /**
     * The cursor must be positioned on a row whose columns include _ID.
     */
    public static long getIdFromCursor(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(_ID));
    }
}
