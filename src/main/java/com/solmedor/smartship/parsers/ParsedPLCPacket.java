/*
 * Holds one decoded reading of a device as two maps keyed by unit id, one for analog values and
 * one for digital values. The values come either from a raw packet, decoded with the unit lists
 * and byte order of a DeviceDefine, or from a database cursor row whose columns are named by unit
 * id. The constructor stores the given maps as they are and the getters return those same maps, so
 * changes made through a getter show in the packet.
 */
package com.solmedor.smartship.parsers;

import android.database.Cursor;

import com.solmedor.smartship.configs.AnalogUnit;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.DigitalUnit;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParsedPLCPacket {
    private Map<Integer, AnalogValue> mAnalogValues;
    private Map<Integer, Integer> mDigitalValues;

    public ParsedPLCPacket(Map<Integer, AnalogValue> analogValues, Map<Integer, Integer> digitalValues) {
        mAnalogValues = analogValues;
        mDigitalValues = digitalValues;
    }

    public Map<Integer, AnalogValue> getAnalogValues() {
        return mAnalogValues;
    }

    public Map<Integer, Integer> getDigitalValues() {
        return mDigitalValues;
    }

    /**
     * Analog and digital units read from the same byte array independently; digital reads use the
     * raw array, so the device byte order affects only the analog side.
     */
    public static ParsedPLCPacket fromByteArray(DeviceDefine ddef,byte[] data) {
        Map<Integer, AnalogValue> analogValues = parseAnalog(ddef, data);
        Map<Integer, Integer> digitalValues = parseDigital(ddef.getDigitalUnits(), data);
        return new ParsedPLCPacket(analogValues, digitalValues);
    }

    private static Map<Integer, AnalogValue> parseAnalog(DeviceDefine ddef, byte[] data) {
        Map<Integer, AnalogValue> analogValues = new HashMap<>();
        List<AnalogUnit> analogUnits  = ddef.getAnalogUnits();
        // One buffer, set to the device's byte order, is handed to every analog unit in list
        // order; where each unit reads is decided by AnalogUnit.readFrom.
        ByteBuffer bb = ByteBuffer.wrap(data).order(ddef.getByteOrder());
        AnalogValue av;
        for(AnalogUnit au : analogUnits) {
            av = au.readFrom(bb);
            // When the definition comes from DeviceDefineXmlParser, ids are unique across units,
            // so no entry overwrites another.
            analogValues.put(au.getId(), av);
        }

        return analogValues;
    }

    private static Map<Integer, Integer> parseDigital(List<DigitalUnit> digitalUnits, byte[] data) {
        Map<Integer, Integer> digitalValues = new HashMap<>();
        Integer dv;
        for(DigitalUnit du : digitalUnits) {
            dv = du.readFrom(data);
            digitalValues.put(du.getId(), dv);
        }

        return digitalValues;
    }

    public static Map<Integer, AnalogValue> readAnalogValuesFromCursor(Cursor cursor, List<AnalogUnit> analogUnits) {
        Map<Integer, AnalogValue> values = new HashMap<>();

        // Column names are unit ids written in decimal, so unit 26 reads column "26"; the unit's
        // value type decides which Cursor getter is used.
        for(AnalogUnit au : analogUnits) {
            // 值类型: 1 int, 2 long, 3 float, 4 double
            switch(au.getValueType()) {
                // A value type outside these four cases adds no entry for that unit.
                case AnalogValue.INT_TYPE:
                    int iv = cursor.getInt(cursor.getColumnIndex(String.valueOf(au.getId())));
                    values.put(au.getId(), new AnalogValue(iv));
                    break;
                case AnalogValue.LONG_TYPE:
                    long lv = cursor.getLong(cursor.getColumnIndex(String.valueOf(au.getId())));
                    values.put(au.getId(), new AnalogValue(lv));
                    break;
                case AnalogValue.FLOAT_TYPE:
                    float fv = cursor.getFloat(cursor.getColumnIndex(String.valueOf(au.getId())));
                    values.put(au.getId(), new AnalogValue(fv));
                    break;
                case AnalogValue.DOUBLE_TYPE:
                    double dv = cursor.getDouble(cursor.getColumnIndex(String.valueOf(au.getId())));
                    values.put(au.getId(), new AnalogValue(dv));
                    break;
            }
        }

        return values;
    }

    private static Map<Integer, Integer> readDigitalValuesFromCursor(Cursor cursor, List<DigitalUnit> digitalUnits) {
        Map<Integer, Integer> values = new HashMap<>();

        int iv;
        for(DigitalUnit du : digitalUnits) {
            // Each digital value is read as an int from the column named by the unit id.
            iv = cursor.getInt(cursor.getColumnIndex(String.valueOf(du.getId())));
            values.put(du.getId(), iv);
        }

        return values;
    }

    /**
     * Only the cursor's current row is read, so the caller must position the cursor first.
     */
    public static ParsedPLCPacket fromCursor(Cursor cursor, DeviceDefine ddef) {
        Map<Integer, AnalogValue> analogValues = readAnalogValuesFromCursor(cursor, ddef.getAnalogUnits());
        Map<Integer, Integer> digitalValues = readDigitalValuesFromCursor(cursor, ddef.getDigitalUnits());
        return new ParsedPLCPacket(analogValues, digitalValues);
    }
}
