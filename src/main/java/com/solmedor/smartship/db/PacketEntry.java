/*
 * Holds the packet table name prefix and column names that PLCDbHelper uses to build and query
 * tables, plus flag bits and reason codes.
 */
package com.solmedor.smartship.db;

import android.provider.BaseColumns;

public class PacketEntry implements BaseColumns {
    public static final String TABLE_NAME_PREFIX = "packets_";
    public static final String COLUMN_NAME_INSERT_TIME = "insert_time";
    public static final String COLUMN_NAME_FLAG = "flag";
    public static final String COLUMN_NAME_PACKET_TIME = "packet_time";
    public static final String COLUMN_NAME_GPS_TIME = "gps_time";
    public static final String COLUMN_NAME_SYNCED = "synced";
    public static final String COLUMN_NAME_SYNCED_TIME = "synced_time";

    /**
     * Bits 4 and 5 (values 16 and 32) are OR'd into the flag column, so a packet with neither PLC
     * nor AIS data stores 48 plus any caller bits.
     */
    public static int FLAG_NO_PLC_DATA = 1 << 4;
    public static int FLAG_NO_AIS_DATA = 1 << 5;

    public static int REASON_NO_CHANCE_TO_SEND = 1;
    public static int REASON_FAILED_TO_SEND = 2;
    public static int REASON_NO_RESPONSE = 3;

}
