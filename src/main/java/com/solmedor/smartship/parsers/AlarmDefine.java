/*
 * Holds one alarm definition as read by AlarmsXmlParser: id, title, expression and optional
 * description. It also carries run-time state, a status that starts at STATUS_UNKNOWN and the last
 * AlarmEvent recorded for the alarm. Nothing here evaluates the expression or changes the status;
 * callers do that through the setters.
 */
package com.solmedor.smartship.parsers;

import com.solmedor.smartship.service.AlarmEvent;

public class AlarmDefine {
    public static final int STATUS_NORMAL = 0x80000000;
    public static final int STATUS_ALARMED = 0x80000001;
    public static final int STATUS_UNKNOWN = 0x00ffffff;

    private String mTitle;
    private int mAlarmId;
    private String mDescription;
    private String mExpr;
    private int mStatus = STATUS_UNKNOWN;
    private AlarmEvent mLastTriggeredEvent;
    /**
     * Static, so one encoding is shared by every alarm; AlarmsXmlParser overwrites it for each
     * Alarms element it reads, defaulting to UTF-8.
     */
    private static String sEncoding;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getAlarmId() {
        return mAlarmId;
    }

    public void setAlarmId(int alarmId) {
        this.mAlarmId = alarmId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getExpr() {
        return mExpr;
    }

    public void setExpr(String expr) {
        this.mExpr = expr;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public AlarmEvent getLastTriggeredEvent() {
        return mLastTriggeredEvent;
    }

    public void setLastTriggeredEvent(AlarmEvent lastTriggeredEvent) {
        this.mLastTriggeredEvent = lastTriggeredEvent;
    }

    public static String getEncoding() {
        return sEncoding;
    }

    public static void setEncoding(String encoding) {
        sEncoding = encoding;
    }

    /**
     * Fixed at 74 for every alarm, regardless of its fields.
     */
    public int getAlarmRecordLength() { return 74; }
}
