/*
 * Bundles one sample of ship data: a parsed PLC packet, AIS analog values with the Location they
 * come from, receive and GPS times, alarm events, a key-frame flag, a frame sequence and a
 * database id. The constructor derives the AIS map from the Location. fromCursor rebuilds a stored
 * row. The remaining fields are filled by setters after construction.
 */
package com.solmedor.smartship.service;

import android.database.Cursor;

import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.db.PacketEntry;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.xinuo.xnapi.common.model.Location;

import java.util.List;
import java.util.Map;

public class AggregatedPacket {
    // 从 PLC 获取的数据
    private ParsedPLCPacket mPlcPacket;
    // 从 AIS 获取的数据
    private Map<Integer, AnalogValue> mAisData;
    // 从 AIS 提取的 Location 对象
    private Location mLocation;
    // 本机接收数据包的时间
    private long mReceivedTime;
    // GPS 时间
    private long mGpsTime;
    // 最新警报事件
    private List<AlarmEvent> mAlarmEvents;
    // 是否是初始的警报事件
    private boolean mIsInitAlarmEvents;
    // 是否是关键帧
    private boolean mIsKeyFrame;
    // 状态帧序号
    private int mFrameSequence;
    // 数据库 ID
    private long mDbId;

    /**
     * The AIS map is always computed from location, so mAisData and mLocation describe the same
     * data. Times start at 0, and the sequence and database id start at -1 until their setters
     * run.
     */
    public AggregatedPacket(ParsedPLCPacket plcPacket, Location location) {
        mPlcPacket = plcPacket;
        mLocation = location;
        mAisData = AisData.getValuesFrom(location);

        mReceivedTime = 0;
        mGpsTime = 0;
        mIsKeyFrame = false;
        mFrameSequence = -1;
        mDbId = -1;
    }

    public ParsedPLCPacket getPlcPacket() {
        return mPlcPacket;
    }

    public Map<Integer, AnalogValue> getAisData() {
        return mAisData;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Reads the row the cursor currently points at. Flag bits record which parts were stored: a
     * set FLAG_NO_PLC_DATA bit leaves the PLC packet null, and a set FLAG_NO_AIS_DATA bit leaves
     * the AIS values null.
     */
    public static AggregatedPacket fromCursor(Cursor cur, DeviceDefine device) {
        long dbId = cur.getLong(cur.getColumnIndex("_id"));
        long recvTime = cur.getLong(cur.getColumnIndex("packet_time"));
        long flag = cur.getLong(cur.getColumnIndex("flag"));

        ParsedPLCPacket plcPacket = null;
        if((flag & PacketEntry.FLAG_NO_PLC_DATA) == 0) {
            plcPacket = ParsedPLCPacket.fromCursor(cur, device);
        }

        Map<Integer, AnalogValue> aisValues = null;
        if((flag & PacketEntry.FLAG_NO_AIS_DATA) == 0) {
            aisValues = ParsedPLCPacket.readAnalogValuesFromCursor(cur, AisData.getAisUnits());
        }

        // The AIS values go through a Location and back, because the constructor re-derives its
        // AIS map from the Location rather than keeping aisValues.
        Location location = AisData.getLocationFromValues(aisValues);
        AggregatedPacket aggPacket = new AggregatedPacket(plcPacket, location);
        aggPacket.setDbId(dbId);
        aggPacket.setReceivedTime(recvTime);
        // A null gps_time column leaves the GPS time at 0.
        if(!cur.isNull(cur.getColumnIndex("gps_time"))) {
            aggPacket.setGpsTime(cur.getLong(cur.getColumnIndex("gps_time")));
        }

        return aggPacket;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        mReceivedTime = receivedTime;
    }

    public long getGpsTime() {
        return mGpsTime;
    }

    public void setGpsTime(long gpsTime) {
        mGpsTime = gpsTime;
    }

    public List<AlarmEvent> getAlarmEvents() {
        return mAlarmEvents;
    }

    public boolean isInitAlarmEvents() {
        return mIsInitAlarmEvents;
    }

    public void setAlarmEvents(boolean isInit, List<AlarmEvent> events) {
        mIsInitAlarmEvents = isInit;
        mAlarmEvents = events;
    }

    public boolean isKeyFrame() {
        return mIsKeyFrame;
    }

    /**
     * The flag only ever goes from false to true; nothing here clears it.
     */
    public void setAsKeyFrame() {
        mIsKeyFrame = true;
    }

    public int getFrameSequence() {
        return mFrameSequence;
    }

    public void setFrameSequence(int seq) {
        mFrameSequence = seq;
    }

    public long getDbId() {
        return mDbId;
    }

    public void setDbId(long dbId) {
        mDbId = dbId;
    }
}
