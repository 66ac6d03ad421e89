/*
 * Models one alarm state change and writes it into a fixed-layout binary record. newEvent takes
 * the next persistent sequence number from RuntimePreference. newAlarmTriggeredEvent also assigns
 * a random UUID. reconstructAlarmEvent restores a stored event without touching the counter.
 */
package com.solmedor.smartship.service;

import com.solmedor.smartship.parsers.AlarmDefine;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 警报事件类
 */
public class AlarmEvent {
    public final static int EVENT_STATUS_DETECTED = 1;
    public final static int EVENT_STATUS_LOST = 2;
    public final static int EVENT_ALARM_TRIGGERED = 3;
    public final static int EVENT_ALARM_DISMISSED = 4;

    private AlarmDefine mAlarm;
    private int mType;
    private long mTime;
    private int mStatus;
    private long mSequenceNumber;
    private UUID mUUID;

    /**
     * Status stays 0 and UUID stays null here; callers restore them through the setters if needed.
     */
    public static AlarmEvent reconstructAlarmEvent(AlarmDefine alarm, int type, long time, long sequenceNumber) {
        AlarmEvent event = new AlarmEvent(alarm, type, time);
        event.setSequenceNumber(sequenceNumber);
        return event;
    }

    public static AlarmEvent newEvent(AlarmDefine alarm, int type, int status, long time) {
        AlarmEvent event = new AlarmEvent(alarm, type, time);
        event.setStatus(status);
        // 事件序号持久保存，每生成一个事件递增
        long sequenceNumber = RuntimePreference.get().getLong("AlartEventSequenceNumber", 1L);
        event.setSequenceNumber(sequenceNumber);
        RuntimePreference.get().set("AlartEventSequenceNumber", sequenceNumber + 1);
        return event;
    }

    public static AlarmEvent newAlarmTriggeredEvent(AlarmDefine alarm, long time) {
        AlarmEvent e = newEvent(alarm, EVENT_ALARM_TRIGGERED, AlarmDefine.STATUS_ALARMED, time);
        // The UUID links this trigger to its later dismissal event, which copies it.
        e.setUUID(UUID.randomUUID());
        return e;
    }

    private AlarmEvent(AlarmDefine alarm, int type, long time) {
        mAlarm = alarm;
        mType = type;
        mTime = time;
    }

    public AlarmDefine getAlarm() {
        return mAlarm;
    }

    public int getType() {
        return mType;
    }

    public long getSequenceNumber() {
        return mSequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        mSequenceNumber = sequenceNumber;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Uses absolute puts, so the buffer position is unchanged. The record spans offset to
     * offset+73: title in a 32-byte field from offset+1, id at 33, UUID at 36 to 51, type at 52,
     * time at 53, status at 61 and sequence number at 65.
     */
    public void writeRecordToBuffer(ByteBuffer buf, int offset) {
        buf.put(offset, (byte) mAlarm.getAlarmRecordLength()); // 长度
        try {
            if(mAlarm.getTitle() != null) {
                byte[] titleBytes = mAlarm.getTitle().getBytes(AlarmDefine.getEncoding());
                if(titleBytes != null && titleBytes.length > 0) {
                    // At most 31 title bytes are copied so that offset+32 can hold the terminating
                    // zero; a 40-byte title keeps its first 31 bytes. A 10-byte title leaves
                    // offset+11 to offset+31 as they were.
                    int titleLength = titleBytes.length < 32 ? titleBytes.length : 31;
                    for(int i=0; i<titleLength; i++) {
                        buf.put(offset+1+i, titleBytes[i]);
                    }
                    buf.put(offset+1+31, (byte) 0);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
        }
        buf.putShort(offset + 33, (short) mAlarm.getAlarmId()); // 警报 ID
        buf.put(offset + 35, (byte) 1); // 当前为 1
        // For other event types the 16 UUID bytes are not written and keep whatever the buffer
        // held.
        if(mType == EVENT_ALARM_TRIGGERED || mType == EVENT_ALARM_DISMISSED) {
            buf.putLong(offset + 36, mUUID.getMostSignificantBits());
            buf.putLong(offset + 44, mUUID.getLeastSignificantBits());
        }
        buf.put(offset + 52, (byte) mType); // 事件
        buf.putLong(offset + 53, mTime); // 时间
        buf.putInt(offset + 61, mStatus); // 状态
        buf.putLong(offset + 65, mSequenceNumber); // 事件序号
        buf.put(offset + 73, (byte) 0); // 结束符
    }
}
