/*
 * Stores one row per voyage in a SQLite table and moves each row through its life.
 * insertSailingLog opens a voyage, updateSailingFirstLastLocation and addMetersToSailingRecord
 * update it while it runs, and finishLastSailingLog closes it by writing a stop time. Each
 * in-progress operation works on the row with the highest _id. It reads that row through
 * SailingLogEntry, checks that it exists and is unfinished, and throws AssertionError otherwise,
 * so a voyage must be inserted before it is updated or finished. Finished, unsynced rows are found
 * with getLastUnsyncedCompleteSailingLog, packed into a binary layout by fillBufferWithRecord,
 * then marked with setAsSynced.
 */
package com.solmedor.smartship.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xinuo.xnapi.common.model.Latlng;

import java.io.File;
import java.nio.ByteBuffer;

@SuppressWarnings("FieldCanBeLocal")
public class SailingLogDbHelper extends SqliteMyHelper {
	private static final String TAG = "SailingLogDbHelper";

	public static final int DATABASE_VERSION = 1;

	/**
	 * Held in memory only and false after construction. finishLastSailingLog clears it and only
	 * setClean sets it, so it tells whether setClean has run since the last voyage was finished.
	 */
	private boolean mIsClean;

	/**
	 * _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid and new rows normally get the
	 * highest id; the "last" queries below rely on this by ordering on _id DESC. A NULL stop_time
	 * is what marks a voyage as still running.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + SailingLogEntry.TABLE_NAME + " (" +
			SailingLogEntry._ID + " INTEGER PRIMARY KEY," +
			SailingLogEntry.COLUMN_INSERT_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_FLAG + " INTEGER, " +
			SailingLogEntry.COLUMN_SYNCED + " INTEGER, " +
			SailingLogEntry.COLUMN_SYNCED_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_START_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_STOP_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_START_LONGITUDE + " REAL, " +
			SailingLogEntry.COLUMN_START_LATITUDE + " REAL, " +
			SailingLogEntry.COLUMN_STOP_LONGITUDE + " REAL, " +
			SailingLogEntry.COLUMN_STOP_LATITUDE + " REAL, " +
			SailingLogEntry.COLUMN_START_REMAINING_FUEL + " REAL, " +
			SailingLogEntry.COLUMN_STOP_REMAINING_FUEL + " REAL, " +
			SailingLogEntry.COLUMN_METERS + " REAL, " +
			SailingLogEntry.COLUMN_START_PROGRAM_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_START_GPS_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_STOP_PROGRAM_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_LAST_GPS_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_FIRST_BOOT_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_LAST_SHUTDOWN_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_FUEL_CONSUME_START_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_FUEL_CONSUME_END_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_TOTAL_FUEL_CONSUME_START_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_TOTAL_FUEL_CONSUME_END_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_REALTIME_FUEL_CONSUME_START_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_REALTIME_FUEL_CONSUME_END_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_FIRST_LONGITUDE + " REAL, " +
			SailingLogEntry.COLUMN_FIRST_LATITUDE + " REAL, " +
			SailingLogEntry.COLUMN_LAST_LONGITUDE + " REAL, " +
			SailingLogEntry.COLUMN_LAST_LATITUDE + " REAL, " +
			SailingLogEntry.COLUMN_START_TOTAL_FUEL_CONSUME + " REAL, " +
			SailingLogEntry.COLUMN_STOP_TOTAL_FUEL_CONSUME + " REAL, " +
			SailingLogEntry.COLUMN_TOTAL_CONSUME_BY_REALTIME + " REAL, " +
			SailingLogEntry.COLUMN_TOTAL_SECONDS_BY_REALTIME + " REAL, " +
			SailingLogEntry.COLUMN_GPS_WORKING_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_DEVICE_WORKING_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_PROGRAM_WORKING_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_PROGRAM_NOT_RUNNING_TIME + " INTEGER, " +
			SailingLogEntry.COLUMN_PROGRAM_RESTART_TIMES + " INTEGER" +
			")";

	public SailingLogDbHelper(File databaseFile) {
		super(databaseFile, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//do nothing
	}

	/**
	 * This runs when the stored file has a higher version than DATABASE_VERSION. Throwing stops
	 * the helper from opening a schema this code does not know.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new RuntimeException("历史数据库版本比当前应用支持的版本更高，需升级应用");
	}

	public long insertSailingLog(long startTime, Latlng startLocation, float startRemainingFuel) {
		return insertSailingLog(startTime, startTime, startLocation, startRemainingFuel);
	}

	/**
	 * Opens a new voyage row and returns its row id, or -1 if SQLiteDatabase.insert fails.
	 * stop_time is left NULL, so the update and finish methods treat the new row as unfinished.
	 */
	public long insertSailingLog(long startTime, long startGpsTime, Latlng startLocation, float startRemainingFuel) {
		ContentValues values = new ContentValues();
		// Insert time is in whole seconds, and the integer division truncates: 1234567 ms becomes
		// 1234.
		values.put(SailingLogEntry.COLUMN_INSERT_TIME, System.currentTimeMillis() / 1000);
		values.put(SailingLogEntry.COLUMN_START_TIME, startTime);
		values.put(SailingLogEntry.COLUMN_START_GPS_TIME, startGpsTime);
		// Seeding the first and last positions with the start position lets getBestLastLocation
		// return a point before any GPS fix. It also makes updateSailingFirstLastLocation keep
		// this start point as the first location. With a null location, all six columns stay NULL.
		if (null != startLocation) {
			values.put(SailingLogEntry.COLUMN_START_LONGITUDE, startLocation.getLongitude());
			values.put(SailingLogEntry.COLUMN_START_LATITUDE, startLocation.getLatitude());
			values.put(SailingLogEntry.COLUMN_FIRST_LONGITUDE, startLocation.getLongitude());
			values.put(SailingLogEntry.COLUMN_FIRST_LATITUDE, startLocation.getLatitude());
			values.put(SailingLogEntry.COLUMN_LAST_LONGITUDE, startLocation.getLongitude());
			values.put(SailingLogEntry.COLUMN_LAST_LATITUDE, startLocation.getLatitude());
		}
		values.put(SailingLogEntry.COLUMN_START_REMAINING_FUEL, startRemainingFuel);
		return this.getWritableDatabase().insert(
				SailingLogEntry.TABLE_NAME,
				null,
				values
		);
	}

	/**
	 * Requires an unfinished newest voyage. firstGpsLocation is read only while the row has no
	 * first location, so it may be null after that; lastGpsLocation is always dereferenced and
	 * must not be null.
	 */
	public void updateSailingFirstLastLocation(Latlng firstGpsLocation, long lastGpsTime, Latlng lastGpsLocation) {
		SailingLogEntry entry = getLastSailingLog();
		if (null == entry || entry.isFinished()) throw new AssertionError("更新航程中定位但无进行中航程");
		ContentValues cv = new ContentValues();
		if (null == entry.getFirstGpsLocation()) {
			cv.put(SailingLogEntry.COLUMN_FIRST_LONGITUDE, firstGpsLocation.getLongitude());
			cv.put(SailingLogEntry.COLUMN_FIRST_LATITUDE, firstGpsLocation.getLatitude());
		}
		// lastGpsTime is stored as passed, with no unit conversion, unlike
		// addMetersToSailingRecord, which divides by 1000.
		cv.put(SailingLogEntry.COLUMN_LAST_GPS_TIME, lastGpsTime);
		cv.put(SailingLogEntry.COLUMN_LAST_LONGITUDE, lastGpsLocation.getLongitude());
		cv.put(SailingLogEntry.COLUMN_LAST_LATITUDE, lastGpsLocation.getLatitude());
		updateRecord(entry.getId(), cv);
	}

	/**
	 * Writing stop_time makes isFinished true on the next read, so a second call throws. A null
	 * stopLocation leaves the stop and last positions as they were.
	 */
	public void finishLastSailingLog(long latestStopTime, Latlng stopLocation, float stopRemainingFuel) {
		SailingLogEntry lastSailingLog = getLastSailingLog();
		if (null == lastSailingLog) throw new AssertionError("完成航程但无出航记录");
		if (lastSailingLog.isFinished()) throw new AssertionError("完成航程但最后一个航程已结束");
		ContentValues values = new ContentValues();
		values.put(SailingLogEntry.COLUMN_STOP_TIME, latestStopTime);
		if (null != stopLocation) {
			values.put(SailingLogEntry.COLUMN_STOP_LONGITUDE, stopLocation.getLongitude());
			values.put(SailingLogEntry.COLUMN_STOP_LATITUDE, stopLocation.getLatitude());
			values.put(SailingLogEntry.COLUMN_LAST_LONGITUDE, stopLocation.getLongitude());
			values.put(SailingLogEntry.COLUMN_LAST_LATITUDE, stopLocation.getLatitude());
		}
		values.put(SailingLogEntry.COLUMN_STOP_REMAINING_FUEL, stopRemainingFuel);
		updateRecord(lastSailingLog.getId(), values);
		mIsClean = false;
	}

	/**
	 * Returns the row with the highest _id, finished or not, or null when the table is empty. The
	 * finally block closes the cursor even if the entry constructor throws.
	 */
	public SailingLogEntry getLastSailingLog() {
		Cursor cursor = this.getWritableDatabase().query(
				SailingLogEntry.TABLE_NAME,
				null,
				null,
				null,
				null,
				null,
				SailingLogEntry._ID + " DESC",
				"1"
		);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return new SailingLogEntry(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Picks the newest row that has a stop time and a NULL synced column. setAsSynced writes 1
	 * into synced, which drops the row from this query, so repeated sync rounds walk back through
	 * older unsynced voyages.
	 */
	public SailingLogEntry getLastUnsyncedCompleteSailingLog() {
		Cursor cursor = this.getWritableDatabase().query(
				SailingLogEntry.TABLE_NAME,
				null,
				SailingLogEntry.COLUMN_SYNCED + " IS NULL" + " AND " + SailingLogEntry.COLUMN_STOP_TIME + " IS NOT NULL",
				null,
				null,
				null,
				SailingLogEntry._ID + " DESC",
				"1"
		);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return new SailingLogEntry(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Writes one row at fixed absolute offsets, so the buffer position is not moved and the
	 * buffer's own byte order decides the encoding. The buffer needs at least 245 bytes because
	 * the last write is one byte at offset 244. If no row has this id, nothing is written.
	 */
	public void fillBufferWithRecord(ByteBuffer buffer, long id) {
		Cursor cursor = queryRow(id);
		try {
			if (cursor.moveToFirst()) {
				buffer.putShort(0, (short) 0xf5);
				buffer.putShort(2, (short) 1);
				// Only the low 32 bits of the id are kept: 4294967301 becomes 5, and 4294967295
				// becomes -1 as a signed int.
				buffer.putInt(4, (int) (id & 0xFFFFFFFFL));
				buffer.putLong(8, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_TIME)));
				buffer.putLong(16, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_TIME)));
				buffer.putLong(24, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_PROGRAM_TIME)));
				buffer.putLong(32, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_GPS_TIME)));
				buffer.putLong(40, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_PROGRAM_TIME)));
				buffer.putLong(48, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_GPS_TIME)));
				buffer.putLong(56, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_BOOT_TIME)));
				buffer.putLong(64, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_SHUTDOWN_TIME)));
				buffer.putLong(72, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_FUEL_CONSUME_START_TIME)));
				buffer.putLong(80, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_FUEL_CONSUME_END_TIME)));
				buffer.putLong(88, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_TOTAL_FUEL_CONSUME_START_TIME)));
				buffer.putLong(96, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_TOTAL_FUEL_CONSUME_END_TIME)));
				buffer.putLong(104, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_REALTIME_FUEL_CONSUME_START_TIME)));
				buffer.putLong(112, cursor.getLong(cursor.getColumnIndex(SailingLogEntry.COLUMN_REALTIME_FUEL_CONSUME_END_TIME)));
				buffer.putLong(120, 0L);
				buffer.putDouble(128, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_LONGITUDE)));
				buffer.putDouble(136, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_LATITUDE)));
				buffer.putDouble(144, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_LONGITUDE)));
				buffer.putDouble(152, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_LATITUDE)));
				buffer.putDouble(160, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LONGITUDE)));
				buffer.putDouble(168, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LATITUDE)));
				buffer.putDouble(176, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LONGITUDE)));
				buffer.putDouble(184, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LATITUDE)));
				// Fuel values are narrowed to 4-byte floats. The realtime consume total at 208
				// stays an 8-byte double, and the realtime seconds at 216 are read as an int.
				buffer.putFloat(192, cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_REMAINING_FUEL)));
				buffer.putFloat(196, cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_REMAINING_FUEL)));
				buffer.putFloat(200, cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_TOTAL_FUEL_CONSUME)));
				buffer.putFloat(204, cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_STOP_TOTAL_FUEL_CONSUME)));
				buffer.putDouble(208, cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_TOTAL_CONSUME_BY_REALTIME)));
				buffer.putInt(216, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_TOTAL_SECONDS_BY_REALTIME)));
				buffer.putFloat(220, cursor.getFloat(cursor.getColumnIndex(SailingLogEntry.COLUMN_METERS)));
				buffer.putInt(224, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_GPS_WORKING_TIME)));
				buffer.putInt(228, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_DEVICE_WORKING_TIME)));
				buffer.putInt(232, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_PROGRAM_WORKING_TIME)));
				buffer.putInt(236, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_PROGRAM_NOT_RUNNING_TIME)));
				buffer.putInt(240, cursor.getInt(cursor.getColumnIndex(SailingLogEntry.COLUMN_PROGRAM_RESTART_TIMES)));
				buffer.put(244, (byte) 0x00);
			}
		} finally {
			cursor.close();
		}
	}

	private long getColumnLong(Cursor cursor, String columnName) {
		return cursor.isNull(cursor.getColumnIndex(columnName)) ? 0 : cursor.getLong(cursor.getColumnIndex(columnName));
	}

	/**
	 * The long id is appended straight into the selection. Since _id is the primary key, the
	 * result has at most one row, and the caller must close the cursor.
	 */
	private Cursor queryRow(long id) {
		return this.getWritableDatabase().query(
				SailingLogEntry.TABLE_NAME,
				null,
				"_id = " + id,
				null,
				null,
				null,
				null);
	}

	/**
	 * Reading the stored total and writing the new one are two separate database calls.
	 */
	public void addMetersToSailingRecord(float meters, long gpsTime, double longitude, double latitude) {
		SailingLogEntry lastSailingLog = getLastSailingLog();
		if (null == lastSailingLog) throw new AssertionError("在累计航程但无出航记录");
		if (lastSailingLog.isFinished()) throw new AssertionError("在累计航程但最后一个航程已结束");
		// A NULL meters column reads as 0 through SailingLogEntry, so the first call stores the
		// increment itself; a stored 120.5 plus 30 gives 150.5.
		meters = lastSailingLog.getMeters() + meters;
		ContentValues cv = new ContentValues();
		cv.put(SailingLogEntry.COLUMN_METERS, meters);
		// gpsTime comes in milliseconds and is stored in whole seconds: 12345678 becomes 12345.
		cv.put(SailingLogEntry.COLUMN_LAST_GPS_TIME, gpsTime / 1000);
		cv.put(SailingLogEntry.COLUMN_LAST_LONGITUDE, longitude);
		cv.put(SailingLogEntry.COLUMN_LAST_LATITUDE, latitude);
		updateRecord(lastSailingLog.getId(), cv);
	}

	/**
	 * Looks at the newest row, finished or not, and tries its last, then first, then start
	 * coordinates. Returns null if the table is empty or all three are NULL.
	 */
	public Latlng getBestLastLocation() {
		SQLiteDatabase db = this.getWritableDatabase();
		// 表名
		String tables = SailingLogEntry.TABLE_NAME;
		// 显示列名
		String[] columns = null;
		// where条件
		String selection = null;
		// where条件中占位符提供值
		String[] selectArgs = null;
		// 分组
		String groupBy = null;
		// 筛选
		String having = null;
		// 排序
		String orderBy = SailingLogEntry._ID + " DESC";
		String limit = "1";
		Cursor cursor = db.query(tables, columns, selection, selectArgs, groupBy,
				having, orderBy, limit);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Only the longitude column is tested for NULL; the paired latitude is read with it.
			// Latlng takes latitude first.
			if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LONGITUDE))) {
				double longitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LONGITUDE));
				double latitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_LAST_LATITUDE));
				return new Latlng(latitude, longitude);
			} else if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LONGITUDE))) {
				double longitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LONGITUDE));
				double latitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_FIRST_LATITUDE));
				return new Latlng(latitude, longitude);
			} else if (!cursor.isNull(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_LONGITUDE))) {
				double longitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_LONGITUDE));
				double latitude = cursor.getDouble(cursor.getColumnIndex(SailingLogEntry.COLUMN_START_LATITUDE));
				return new Latlng(latitude, longitude);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	public boolean isClean() {
		return mIsClean;
	}

	public void setClean() {
		mIsClean = true;
	}

	/**
	 * Records the sync time in seconds, after which the row no longer matches
	 * getLastUnsyncedCompleteSailingLog.
	 */
	public void setAsSynced(long id) {
		ContentValues values = new ContentValues();
		values.put(SailingLogEntry.COLUMN_SYNCED, 1);
		values.put(SailingLogEntry.COLUMN_SYNCED_TIME, System.currentTimeMillis() / 1000);
		updateRecord(id, values);
	}

	/**
	 * Targets the given id instead of the newest row, so it also works on finished voyages and
	 * makes no state check.
	 */
	public void setLastShutdownTime(long id, long shutdownTime) {
		ContentValues values = new ContentValues();
		values.put(SailingLogEntry.COLUMN_LAST_SHUTDOWN_TIME, shutdownTime);
		updateRecord(id, values);
	}

	/**
	 * The id is bound as a string argument. An id with no matching row updates nothing and raises
	 * no error.
	 */
	private void updateRecord(long id, ContentValues values) {
		this.getWritableDatabase().update(
				SailingLogEntry.TABLE_NAME,
				values,
				SailingLogEntry._ID + " = ?",
				new String[]{String.valueOf(id)}
		);
	}
}
