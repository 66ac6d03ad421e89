/*
 * Stores PLC and AIS packet rows in SQLite, with one packet table for each recorded device
 * definition. A device_define table keeps every definition seen. startup compares its newest row
 * with the configured definition and, when they differ, inserts a row and builds a packets_<rowid>
 * table whose data columns are the unit ids. startup must run before any packet method, since it
 * sets the definition and table name they all use. Packets are then inserted, read back in id
 * order while unsynced, marked synced, counted, and deleted once synced and old.
 */
package com.solmedor.smartship.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.configs.AnalogUnit;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.DigitalUnit;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.solmedor.smartship.service.AggregatedPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PLCDbHelper extends SqliteMyHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    private static final String TAG = "PLCDbHelper";

    /**
     * These three fields are set only by startup, and mCurrentPacketTableName stays null until it
     * runs, so every packet read, write, count and delete depends on startup having been called
     * first.
     */
    private DeviceDefine mDeviceDefine;
    private DeviceDefineEntry mCurrentDeviceDefineEntry;
    /**
     * The current table is always PacketEntry.TABLE_NAME_PREFIX plus the _id of the newest
     * device_define row.
     */
    private String mCurrentPacketTableName;
    /** 历史数据是否已被清理完毕 */
    private boolean mCurrentTableClean;

    /**
     * mdf_id is a modify counter kept across rows, while analog_mids and digital_mids hold the
     * unit id lists as strings built by DeviceDefineEntry.buildIdsString, which matchDeviceDefine
     * and matchAnalogUnits compare against.
     */
    private static final String SQL_CREATE_DEVICE_DEFINE =
            "CREATE TABLE device_define (" +
                    "_id INTEGER PRIMARY KEY," +
                    "insert_time INTEGER, " +
                    "mdf_id INTEGER, " +
                    "analog_mids TEXT, " +
                    "digital_mids TEXT)";

    public PLCDbHelper(File databaseFile) {
        super(databaseFile, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_DEVICE_DEFINE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Throwing refuses to open a file written by a newer schema version rather than running
        // against a layout this code does not know.
        throw new RuntimeException("历史数据库版本比当前应用支持的版本更高，需升级应用");
    }

    /**
     * 启动时进行DeviceDefine的比对，不匹配时插入新的DeviceDefine记录并创建记录表
     * @param newDeviceDefine 新的DeviceDefine对象
     */
    public void startup(DeviceDefine newDeviceDefine) {
        // 寻找最后一条DeviceDefine记录
        DeviceDefineEntry deviceDefineEntry = getLastDeviceDefineEntry();

        // A new row and table are made only when there is no history or the definition changed.
        // The entry is read again afterwards so it carries the new _id, which names the table.
        if (deviceDefineEntry == null || !deviceDefineEntry.matchDeviceDefine(newDeviceDefine)) {
            // Without history, mdf_id is initMid when that is positive, otherwise 1.
            int modifyId = 1;  // 默认id为1
            // For example, if the last row has mdfId 3 and only the digital units changed, the
            // analog ids still match, so the new row keeps 3. If an analog unit changed, it gets
            // 4.
            if (deviceDefineEntry != null) {
                // 如果历史记录中有值，且analog值匹配，则继承之前版本
                if (deviceDefineEntry.matchAnalogUnits(newDeviceDefine.getCombinedAnalogUnits())) {
                    modifyId = deviceDefineEntry.mdfId;
                } else {
                    modifyId = deviceDefineEntry.mdfId + 1;
                }
            } else if (newDeviceDefine.getInitMid() > 0) {
                modifyId = newDeviceDefine.getInitMid();
            }
            // 插入DeviceDefine表记录
            long newEntryId = addDeviceDefineEntry(modifyId, newDeviceDefine);
            // 创建记录表
            createPacketTable(newEntryId, newDeviceDefine);
            // 重新读取最后一条DeviceDefine记录
            deviceDefineEntry = getLastDeviceDefineEntry();
        }

        mDeviceDefine = newDeviceDefine;
        mCurrentDeviceDefineEntry = deviceDefineEntry;
        // For example, a newest device_define _id of 5 gives the table name packets_5.
        mCurrentPacketTableName = PacketEntry.TABLE_NAME_PREFIX + deviceDefineEntry.id;
        mCurrentTableClean = false;
    }

    public DeviceDefineEntry getLastDeviceDefineEntry() {
        SQLiteDatabase db = this.getWritableDatabase();
        // 读取最后一条DeviceDefine记录
        Cursor cursor = db.query("device_define", null, null, null, null, null,
                "_id DESC", "1");
        try {
            // The query sorts by _id descending with limit 1, so the first row is the newest. An
            // empty device_define table returns null, which startup treats as no history.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new DeviceDefineEntry(cursor);
        } finally {
            // The cursor is closed in finally so it is released on the null return and on the
            // normal return alike.
            cursor.close();
        }
    }

    private long addDeviceDefineEntry(int modifyId,  DeviceDefine deviceDefine) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // insert_time is stored in whole seconds since the epoch.
        values.put("insert_time", System.currentTimeMillis() / 1000);
        values.put("mdf_id", modifyId);
        values.put("analog_mids",
                DeviceDefineEntry.buildIdsString(deviceDefine.getCombinedAnalogUnits()));
        values.put("digital_mids",
                DeviceDefineEntry.buildIdsString(deviceDefine.getDigitalUnits()));

        // The returned row id becomes the suffix of the packet table name. insertOrThrow throws on
        // failure instead of returning -1.
        return db.insertOrThrow("device_define", null, values);
    }

    private void createPacketTable(long deviceDefineId, DeviceDefine deviceDefine) {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder stringBuilder = new StringBuilder();
        // The fixed bookkeeping columns come first, then one column per unit. Each unit's numeric
        // id, wrapped in double quotes, serves as its column name.
        stringBuilder.append("CREATE TABLE ")
                .append(PacketEntry.TABLE_NAME_PREFIX)
                .append(deviceDefineId)
                .append(" (" + PacketEntry._ID + " INTEGER PRIMARY KEY, ")
                .append(PacketEntry.COLUMN_NAME_INSERT_TIME + " INTEGER, ")
                .append(PacketEntry.COLUMN_NAME_FLAG + " INTEGER, ")
                .append(PacketEntry.COLUMN_NAME_PACKET_TIME + " INTEGER, ")
                .append(PacketEntry.COLUMN_NAME_GPS_TIME + " INTEGER, ")
                .append(PacketEntry.COLUMN_NAME_SYNCED + " INTEGER, ")
                .append(PacketEntry.COLUMN_NAME_SYNCED_TIME + " INTEGER, ");

        List<AnalogUnit> analogUnits = deviceDefine.getCombinedAnalogUnits();
        List<DigitalUnit> digitalUnits = deviceDefine.getDigitalUnits();
        // Analog units, taken from the combined list, become INTEGER or REAL columns according to
        // isIntegerType.
        for (int i = 0; i < analogUnits.size(); i++) {
            AnalogUnit analogUnit = analogUnits.get(i);
            stringBuilder.append("\"")
                    .append(analogUnit.getId())
                    .append("\"");
            if (analogUnit.isIntegerType()) {
                stringBuilder.append(" INTEGER");
            } else {
                stringBuilder.append(" REAL");
            }

            // The closing parenthesis goes after the last analog column only when there are no
            // digital units. For example, analog ids 10 (integer) and 11 (real) with no digital
            // units give "10" INTEGER, "11" REAL).
            if (i == analogUnits.size() - 1 && digitalUnits.size() == 0) {
                stringBuilder.append(")");
            } else {
                stringBuilder.append(", ");
            }
        }

        // Digital units are always INTEGER columns, and the last one closes the column list.
        for (int i = 0; i < digitalUnits.size(); i++) {
            DigitalUnit digitalUnit = digitalUnits.get(i);
            stringBuilder.append("\"")
                    .append(digitalUnit.getId())
                    .append("\"");
            stringBuilder.append(" INTEGER");

            if (i == digitalUnits.size() - 1) {
                stringBuilder.append(")");
            } else {
                stringBuilder.append(", ");
            }
        }
        db.execSQL(stringBuilder.toString());
    }

    /** 插入一条数据表记录，须在DeviceDefine已确认无异常后才能插入，否则会出现找不到表异常 */
    public long addPacketEntry(long flag, AggregatedPacket packet) {
        // 该方法必须应用在启动检查运行后
        mCurrentTableClean = false;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Missing parts are recorded as bits in flag. For example, a caller flag of 0 with PLC
        // data but no AIS data stores 32.
        if (packet.getPlcPacket() != null) {
            ParsedPLCPacket parsedPacket = packet.getPlcPacket();
            // Only units listed in mDeviceDefine are written, each under its quoted id so the key
            // matches the column names made by createPacketTable. Each analog value writes itself
            // through putToContentValues.
            List<AnalogUnit> analogUnits = mDeviceDefine.getAnalogUnits();
            List<DigitalUnit> digitalUnits = mDeviceDefine.getDigitalUnits();
            for (int i = 0; i < analogUnits.size(); i++) {
                int id = analogUnits.get(i).getId();
                AnalogValue value = parsedPacket.getAnalogValues().get(id);
                value.putToContentValues(values, "\"" + id + "\"");
            }
            for (int i = 0; i < digitalUnits.size(); i++) {
                int id = digitalUnits.get(i).getId();
                values.put("\"" + id + "\"", parsedPacket.getDigitalValues().get(id));
            }
        } else {
            flag |= PacketEntry.FLAG_NO_PLC_DATA;
        }
        // AIS values are looked up by the ids from AisData.getAisUnits, which are separate from
        // the device definition's own analog units.
        if (packet.getAisData() != null) {
            Map<Integer, AnalogValue> aisValues = packet.getAisData();
            List<AnalogUnit> aisAnalogUnits = AisData.getAisUnits();
            for (int i = 0; i < aisAnalogUnits.size(); i++) {
                int id = aisAnalogUnits.get(i).getId();
                aisValues.get(id).putToContentValues(values, "\"" + id + "\"");
            }
        } else {
            flag |= PacketEntry.FLAG_NO_AIS_DATA;
        }

        values.put(PacketEntry.COLUMN_NAME_INSERT_TIME, System.currentTimeMillis() / 1000);
        values.put(PacketEntry.COLUMN_NAME_FLAG, flag);

        // When the received time or GPS time is not positive, its column is left NULL.
        if (packet.getReceivedTime() > 0) {
            // 接收时间戳
            values.put(PacketEntry.COLUMN_NAME_PACKET_TIME, packet.getReceivedTime());
        }
        if (packet.getGpsTime() > 0) {
            // ais gps 时间戳
            values.put(PacketEntry.COLUMN_NAME_GPS_TIME, packet.getGpsTime());
        }

        // The insert goes into the table chosen by startup, and the new row id is returned.
        return db.insertOrThrow(mCurrentPacketTableName, null, values);
    }

    /** 查询id大于ignoreId的未同步记录，不包含ignoreId */
    public List<AggregatedPacket> queryPacketEntries(DeviceDefine deviceDefine,
                                                     int maxNumber, long ignoreId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Rows come back in ascending _id order, unsynced only and at most maxNumber of them. A
        // caller can page through them by passing the last returned id as ignoreId.
        String sortOrder = PacketEntry._ID + " ASC";
        String limit = String.valueOf(maxNumber);
        Cursor cursor = database.query(
                mCurrentPacketTableName,           // The table to query
                null,                      // The array of columns to return (pass null to get all)
                PacketEntry._ID + " > ? AND " + PacketEntry.COLUMN_NAME_SYNCED + " IS NULL",
                new String[] { String.valueOf(ignoreId) },
                null,                      // don't group the rows
                null,                      // don't filter by row groups
                sortOrder,                 // The sort order
                limit                      // The limit
        );

        List<AggregatedPacket> packets = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Each row is turned into a packet using the deviceDefine passed in, not
                    // mDeviceDefine.
                    AggregatedPacket packet = AggregatedPacket.fromCursor(cursor, deviceDefine);
                    packets.add(packet);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return packets;
    }

    public ParsedPLCPacket getLastPacketEntry() {
        return null;
    }

    /** 已同步数据默认保存6个月 */
    public void deleteOldSyncedRecords() {
        // The cutoff is 6 × 30 × 24 × 60 × 60 = 15,552,000 seconds, or 180 days, before now, in
        // seconds.
        long deadline = System.currentTimeMillis() / 1000 - 6 * 30 * 24 * 60 * 60;
        deleteSyncedRecordsBefore(deadline);
    }

    public void deleteSyncedRecordsBefore(long deadline) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Only rows marked synced = 1 whose packet_time is below the deadline are removed. A NULL
        // packet_time never satisfies the comparison, so such rows are kept.
        String where = PacketEntry.COLUMN_NAME_SYNCED + " == 1 AND "
                + PacketEntry.COLUMN_NAME_PACKET_TIME + " < ?";
        database.delete(mCurrentPacketTableName, where, new String[] { String.valueOf(deadline) });
    }

    public void deleteCurrent(String whereClause, String[] whereArgs) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The caller's where clause and arguments are applied unchanged to the current packet
        // table.
        database.delete(mCurrentPacketTableName, whereClause, whereArgs);
    }

    public long getNumberOfUnSyncedPacketsLargerThan(long ignoreId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // This uses the same filter as queryPacketEntries, so it counts the rows that paging would
        // still return.
        String where = PacketEntry._ID + " > ? AND " + PacketEntry.COLUMN_NAME_SYNCED + " IS NULL";
        return DatabaseUtils.queryNumEntries(database, mCurrentPacketTableName, where, new String[] { String.valueOf(ignoreId) });
    }

    public long getNumberOfPacketsLargerThan(long ignoreId) {
        SQLiteDatabase database = this.getWritableDatabase();
        String where = PacketEntry._ID + " > ? ";
        return DatabaseUtils.queryNumEntries(database, mCurrentPacketTableName, where, new String[] { String.valueOf(ignoreId) });
    }

    public long getNumberOfPackets() {
        SQLiteDatabase database = this.getWritableDatabase();
        // This counts every row in the current table, synced or not.
        return DatabaseUtils.queryNumEntries(database, mCurrentPacketTableName);
    }

    public boolean isCurrentTableClean() {
        return mCurrentTableClean;
    }

    public void setCurrentTableClean() {
        mCurrentTableClean = true;
    }

    public void setAsSynced(long packetId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Setting synced to 1 removes the row from the synced IS NULL filters and makes it
        // eligible for deleteSyncedRecordsBefore. synced_time is stored in seconds.
        values.put(PacketEntry.COLUMN_NAME_SYNCED, 1);
        values.put(PacketEntry.COLUMN_NAME_SYNCED_TIME, System.currentTimeMillis() / 1000);
        database.update(mCurrentPacketTableName, values,
                PacketEntry._ID + " = ?", new String[] { String.valueOf(packetId) });
    }

    /**
     * This exposes the current packet table name, which is null before startup runs.
     */
    public String test_getCurrentTableName() {
        return mCurrentPacketTableName;
    }
}
