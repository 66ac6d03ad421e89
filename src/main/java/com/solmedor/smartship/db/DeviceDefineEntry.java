/*
 * Holds one row of the device_define table as plain fields and compares its stored comma-joined
 * unit id lists against a device definition. The constructor copies the cursor's current row, and
 * both match methods rebuild an id string with buildIdsString and compare it to the stored one
 * exactly, so the order and count of units both matter.
 */
package com.solmedor.smartship.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.solmedor.smartship.configs.AnalogUnit;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.Unit;

import java.util.List;

public class DeviceDefineEntry implements BaseColumns {
    public static final String TABLE_NAME = "device_define";

    public static final String COLUMN_NAME_INSERT_TIME = "insert_time";
    public static final String COLUMN_NAME_MDF_ID = "mdf_id";
    public static final String COLUMN_NAME_ANALOG_MIDS = "analog_mids";
    public static final String COLUMN_NAME_DIGITAL_MIDS = "digital_mids";

    public long id;
    public long insertTime;
    public int mdfId;
    public String analogMids;
    public String digitalMids;

    /**
     * The cursor must already be positioned on a row that has all five columns.
     */
    public DeviceDefineEntry(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(_ID));
        insertTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_TIME));
        mdfId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MDF_ID));
        analogMids = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANALOG_MIDS));
        digitalMids = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DIGITAL_MIDS));
    }

    /**
     * Checks the analog ids first, then the digital ids, and returns false at the first mismatch.
     */
    public boolean matchDeviceDefine(DeviceDefine devDef) {
        if (!analogMids.equals(buildIdsString(devDef.getCombinedAnalogUnits())))
            return false;

        if (!digitalMids.equals(buildIdsString(devDef.getDigitalUnits())))
            return false;

        return true;
    }

    public boolean matchAnalogUnits(List<AnalogUnit> analogUnits) {
        if (!analogMids.equals(buildIdsString(analogUnits)))
            return false;

        return true;
    }

    /**
     * Joins unit ids with commas and no spaces. For ids 3, 7 and 12 it returns "3,7,12"; an empty
     * list gives an empty string, and a comma is added only before each id after the first, so
     * there is never a trailing comma.
     */
    public static String buildIdsString(List<? extends Unit> units) {
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < units.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(units.get(i).getId());
        }

        return sb.toString();
    }
}
