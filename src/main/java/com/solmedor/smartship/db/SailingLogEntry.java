/*
 * Wraps one row of the sailing_log table. The static constants name the table and every column for
 * the helper's SQL, and the constructor copies a few columns from a cursor into a read-only
 * snapshot. The helper uses these snapshots to decide whether the newest voyage is still running,
 * how far it has gone and whether it has a first position. NULL columns leave their field at 0 or
 * null, so a stored zero cannot be told from a missing value.
 */
package com.solmedor.smartship.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.xinuo.xnapi.common.model.Latlng;

/**
 * Implements BaseColumns for the _ID constant used as the primary key column.
 */
public class SailingLogEntry implements BaseColumns {

	public static final String TABLE_NAME = "sailing_log";
	public static final String COLUMN_INSERT_TIME = "insert_time";
	public static final String COLUMN_FLAG = "flag";
	public static final String COLUMN_SYNCED = "synced";
	public static final String COLUMN_SYNCED_TIME = "synced_time";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_STOP_TIME = "stop_time";
	public static final String COLUMN_START_LONGITUDE = "start_longitude";
	public static final String COLUMN_START_LATITUDE = "start_latitude";
	public static final String COLUMN_STOP_LONGITUDE = "stop_longitude";
	public static final String COLUMN_STOP_LATITUDE = "stop_latitude";
	public static final String COLUMN_START_REMAINING_FUEL = "start_remaining_fuel";
	public static final String COLUMN_STOP_REMAINING_FUEL = "stop_remaining_fuel";
	public static final String COLUMN_METERS = "meters";
	public static final String COLUMN_START_PROGRAM_TIME = "start_program_time";
	public static final String COLUMN_START_GPS_TIME = "start_gps_time";
	public static final String COLUMN_STOP_PROGRAM_TIME = "stop_program_time";
	public static final String COLUMN_LAST_GPS_TIME = "last_gps_time";
	public static final String COLUMN_FIRST_BOOT_TIME = "first_boot_time";
	public static final String COLUMN_LAST_SHUTDOWN_TIME = "last_shutdown_time";
	public static final String COLUMN_FUEL_CONSUME_START_TIME = "fuel_consume_start_time";
	public static final String COLUMN_FUEL_CONSUME_END_TIME = "fuel_consume_end_time";
	public static final String COLUMN_TOTAL_FUEL_CONSUME_START_TIME = "total_fuel_consume_start_time";
	public static final String COLUMN_TOTAL_FUEL_CONSUME_END_TIME = "total_fuel_consume_end_time";
	public static final String COLUMN_REALTIME_FUEL_CONSUME_START_TIME = "realtime_fuel_consume_start_time";
	public static final String COLUMN_REALTIME_FUEL_CONSUME_END_TIME = "realtime_fuel_consume_end_time";
	public static final String COLUMN_FIRST_LONGITUDE = "first_longitude";
	public static final String COLUMN_FIRST_LATITUDE = "first_latitude";
	public static final String COLUMN_LAST_LONGITUDE = "last_longitude";
	public static final String COLUMN_LAST_LATITUDE = "last_latitude";
	public static final String COLUMN_START_TOTAL_FUEL_CONSUME = "start_total_fuel_consume";
	public static final String COLUMN_STOP_TOTAL_FUEL_CONSUME = "stop_total_fuel_consume";
	public static final String COLUMN_TOTAL_CONSUME_BY_REALTIME = "total_consume_by_realtime";
	public static final String COLUMN_TOTAL_SECONDS_BY_REALTIME = "total_seconds_by_realtime";
	public static final String COLUMN_GPS_WORKING_TIME = "gps_working_time";
	public static final String COLUMN_DEVICE_WORKING_TIME = "device_working_time";
	public static final String COLUMN_PROGRAM_WORKING_TIME = "program_working_time";
	/**
	 * The stored column name is program_not_working_time, so SQL should use this constant rather
	 * than a literal built from the constant's name.
	 */
	public static final String COLUMN_PROGRAM_NOT_RUNNING_TIME = "program_not_working_time";
	public static final String COLUMN_PROGRAM_RESTART_TIMES = "program_restart_times";
	/**
	 * Only the columns the helper checks while a voyage runs are kept; the rest of the row is
	 * dropped.
	 */
	private long mId;
	private boolean mFinished;
	private float mMeters;
	private Latlng mFirstGpsLocation;
	private long mLastGpsTime;
	private long mLastShutdownTime;
	private Latlng mLastGpsLocation;

	/**
	 * Reads the row the cursor currently points at, which must contain every column used here, as
	 * the helper's select-all queries do. The caller keeps ownership of the cursor and closes it.
	 */
	public SailingLogEntry(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex(SailingLogEntry._ID));
		// A voyage counts as finished exactly when stop_time is not NULL, and in the helper only
		// finishLastSailingLog writes that column.
		mFinished = !cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_TIME));
		// A NULL meters column leaves mMeters at 0, so the helper's running total starts from
		// zero.
		if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_METERS))) {
			mMeters = cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_METERS));
		}
		// Only longitude is checked; the paired latitude is read with it, and Latlng takes
		// latitude first.
		if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LONGITUDE))) {
			double longitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LONGITUDE));
			double latitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LATITUDE));
			mFirstGpsLocation = new Latlng(latitude, longitude);
		}
		if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_GPS_TIME))) {
			mLastGpsTime = cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_GPS_TIME));
		}
		// This stays 0 until setLastShutdownTime has written a value for the row.
		if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_SHUTDOWN_TIME))) {
			mLastShutdownTime = cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_SHUTDOWN_TIME));
		}
		if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LONGITUDE))) {
			double longitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LONGITUDE));
			double latitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LATITUDE));
			mLastGpsLocation = new Latlng(latitude, longitude);
		}
	}

	public long getId() {
		return mId;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public float getMeters() {
		return mMeters;
	}

	public Latlng getFirstGpsLocation() {
		return mFirstGpsLocation;
	}

	public long getLastGpsTime() {
		return mLastGpsTime;
	}

	public long getLastShutdownTime() {
		return mLastShutdownTime;
	}

	public Latlng getLastGpsLocation() {
		return mLastGpsLocation;
	}
}
