/*
 * Tracks each configured alarm's state and turns PLC input into AlarmEvents. startup loads alarm
 * definitions from XML and creates the evaluator that receivedPlcPacket uses. Each parsed PLC
 * packet is then evaluated against every alarm expression, and a PLC timeout marks alarms
 * unavailable. State lives in the AlarmDefine objects themselves, so later calls report only
 * changes. mInitialized, set after the first call to either method, stops repeat LOST events for
 * alarms already unavailable.
 */
package com.solmedor.smartship.service;

import bsh.EvalError;

import com.solmedor.smartship.parsers.AlarmDefine;
import com.solmedor.smartship.parsers.AlarmsXmlParser;
import com.solmedor.smartship.parsers.ParsedPLCPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 警报管理类
 *
 * 状态值：16777215 表示不可用，-2147483647 表示表达式成立，Integer.MIN_VALUE 表示表达式不成立
 */
public class AlarmsManager {
    private List<AlarmDefine> mAlarmList;
    private ExprEvaluator mEvaluator;
    /**
     * False until the first timeout or packet has been processed; before that, LOST events are
     * emitted even for alarms already unavailable.
     */
    private boolean mInitialized;

    public AlarmsManager() {
        mAlarmList = new ArrayList<>();
    }

    public List<AlarmDefine> getAlarmList() {
        return mAlarmList;
    }

    /**
     * Creates a fresh evaluator on every call, even when loading then fails. Returns true when
     * parsing finishes, even if it yields null and the previous list is kept. Any IOException,
     * XmlPullParserException or RuntimeException is logged and returns false, also keeping the
     * previous list.
     */
    public boolean startup(InputStream in) {
        mEvaluator = new ExprEvaluator(); // 准备新的表达式解析器

        try {
            AlarmsXmlParser parser = new AlarmsXmlParser();
            List<AlarmDefine> alarms = parser.parse(in);
            if(alarms != null) {
                mAlarmList = alarms; // 仅当从文件中读取到配置后才覆盖
            }
            return true;
        }
        catch (IOException e) {
            Logger.error(e);
        }
        catch (XmlPullParserException e) {
            Logger.error(e);
        }
        catch (RuntimeException e) {
            Logger.error(e);
        }

        return false;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Alarms without an expression are never reported. Once initialized, an alarm already
     * unavailable is skipped, so a second timeout in a row emits nothing.
     */
    public List<AlarmEvent> onPlcPacketTimeout(long time) {
        List<AlarmEvent> events = new ArrayList<>();

        for(AlarmDefine alarm : mAlarmList) {
            if(alarm.getExpr() == null || alarm.getExpr().length() == 0) {
                continue;
            }

            if(alarm.getStatus() == AlarmDefine.STATUS_UNKNOWN && mInitialized) {
                continue;
            }

            alarm.setStatus(AlarmDefine.STATUS_UNKNOWN);
            AlarmEvent event = AlarmEvent.newEvent(alarm, AlarmEvent.EVENT_STATUS_LOST, AlarmDefine.STATUS_UNKNOWN, time);
            events.add(event);
        }

        if(!mInitialized) {
            mInitialized = true;
        }

        return events;
    }

    /**
     * Evaluates each alarm expression against the packet and returns events for state changes in
     * list order. Each event takes a sequence number as it is created.
     */
    public List<AlarmEvent> receivedPlcPacket(long time, ParsedPLCPacket plc) {
        List<AlarmEvent> events = new ArrayList<>();

        for(AlarmDefine alarm : mAlarmList) {
            try {
                if(alarm.getExpr() == null || alarm.getExpr().length() == 0) {
                    continue;
                }
                // An unchanged state emits nothing. From unavailable, either result gives a
                // DETECTED event with no UUID. Only a change from false to true triggers, and a
                // change from true to false dismisses that trigger; with no trigger before (true
                // straight from unavailable) it gives a DETECTED event instead.
                if(mEvaluator.evalBool(alarm.getExpr(), plc)) {
                    if(alarm.getStatus() == AlarmDefine.STATUS_UNKNOWN) {
                        alarm.setStatus(AlarmDefine.STATUS_ALARMED);
                        AlarmEvent event = AlarmEvent.newEvent(alarm, AlarmEvent.EVENT_STATUS_DETECTED, AlarmDefine.STATUS_ALARMED, time);
                        events.add(event);
                    }
                    else if(alarm.getStatus() == AlarmDefine.STATUS_NORMAL){
                        alarm.setStatus(AlarmDefine.STATUS_ALARMED);
                        AlarmEvent event = AlarmEvent.newAlarmTriggeredEvent(alarm, time);
                        alarm.setLastTriggeredEvent(event);
                        events.add(event);
                    }
                }
                else {
                    if(alarm.getStatus() == AlarmDefine.STATUS_UNKNOWN) {
                        alarm.setStatus(AlarmDefine.STATUS_NORMAL);
                        AlarmEvent event = AlarmEvent.newEvent(alarm, AlarmEvent.EVENT_STATUS_DETECTED, AlarmDefine.STATUS_NORMAL, time);
                        events.add(event);
                    }
                    else if(alarm.getStatus() == AlarmDefine.STATUS_ALARMED) {
                        alarm.setStatus(AlarmDefine.STATUS_NORMAL);
                        int type = alarm.getLastTriggeredEvent() != null ? AlarmEvent.EVENT_ALARM_DISMISSED : AlarmEvent.EVENT_STATUS_DETECTED;
                        AlarmEvent event = AlarmEvent.newEvent(alarm, type, AlarmDefine.STATUS_NORMAL, time);
                        // 结束事件沿用对应启动事件的 UUID
                        if(alarm.getLastTriggeredEvent() != null) {
                            event.setUUID(alarm.getLastTriggeredEvent().getUUID());
                        }
                        events.add(event);
                    }
                }
            }
            catch (EvalError e) {
                // A failed evaluation counts as data loss: the alarm becomes unavailable and a
                // LOST event is emitted, at most once per outage after initialization.
                if(alarm.getStatus() == AlarmDefine.STATUS_UNKNOWN && mInitialized) {
                    continue;
                }
                alarm.setStatus(AlarmDefine.STATUS_UNKNOWN);
                AlarmEvent event = AlarmEvent.newEvent(alarm, AlarmEvent.EVENT_STATUS_LOST, AlarmDefine.STATUS_UNKNOWN, time);
                events.add(event);
            }
            catch (RuntimeException e) {
                // Any other runtime failure during evaluation gets the same handling as an
                // evaluation error.
                if(alarm.getStatus() == AlarmDefine.STATUS_UNKNOWN && mInitialized) {
                    continue;
                }
                alarm.setStatus(AlarmDefine.STATUS_UNKNOWN);
                AlarmEvent event = AlarmEvent.newEvent(alarm, AlarmEvent.EVENT_STATUS_LOST, AlarmDefine.STATUS_UNKNOWN, time);
                events.add(event);
            }
        }

        if(!mInitialized) {
            mInitialized = true;
        }
        return events;
    }

}
