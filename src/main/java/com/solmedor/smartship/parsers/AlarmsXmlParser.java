/*
 * Turns an alarms XML stream into a list of AlarmDefine objects. parse sets up a KXmlParser and
 * hands off to readRoot, which looks for Alarms elements under the root element. readAlarms reads
 * each Alarm child through readAlarm and rejects duplicate ids, while skip passes over every
 * unknown element. The parser and result list are instance fields shared by these methods, so an
 * instance handles one parse at a time. Missing required attributes, an id of 0 or a repeated id
 * raise FormatException.
 */
package com.solmedor.smartship.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmsXmlParser {
    private static final String NAMESPACE = null;
    private static final String CONTAINER_TAG_NAME = "Alarms";
    private static final String ALARM_TAG_NAME = "Alarm";

    private XmlPullParser mParser;
    private List<AlarmDefine> mList;

    /**
     * Always closes the stream, even on failure; a null encoding lets the parser detect it, and
     * nextTag moves to the root start tag. Returns null when there is no Alarms element, and only
     * the last one's list when there are several, since each replaces mList.
     */
    public List<AlarmDefine> parse(final InputStream in) throws XmlPullParserException, IOException {
        try {
            mParser = new KXmlParser();
            mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            mParser.setInput(in, null);
            mParser.nextTag();
            readRoot();
            return mList;
        } finally {
            in.close();
        }
    }

    private void readRoot() throws XmlPullParserException, IOException {

        mParser.require(XmlPullParser.START_TAG, NAMESPACE, "root");

        // next returns END_TAG only for the root's own end, because every child element is
        // consumed entirely by readAlarms or skip.
        while (mParser.next() != XmlPullParser.END_TAG) {

            if (mParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = mParser.getName();

            if (name.equals(CONTAINER_TAG_NAME)) {
                mList = new ArrayList<>();
                readAlarms();
            } else {
                skip(mParser);
            }
        }

    }

    private void readAlarms() throws XmlPullParserException, IOException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, CONTAINER_TAG_NAME);

        // A missing attribute or any casing of UTF-8 is stored as "UTF-8"; other values are stored
        // unchanged in the static that all AlarmDefine objects share.
        String encoding = mParser.getAttributeValue(null, "encoding");
        if (encoding == null || encoding.equalsIgnoreCase("UTF-8")) {
            AlarmDefine.setEncoding("UTF-8");

        } else {
            AlarmDefine.setEncoding(encoding);
        }


        while (mParser.next() != XmlPullParser.END_TAG) {

            if (mParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = mParser.getName();

            if (name.equals(ALARM_TAG_NAME)) {
                AlarmDefine alarm = readAlarm();

                if (isExistAlready(alarm.getAlarmId())) {
                    throw new FormatException("Alarm " + alarm.getAlarmId() + " 重复");
                }

                mList.add(alarm);
            } else {
                skip(mParser);
            }
        }

    }

    /**
     * ID, TITLE and EXPR are required and DESC may be null. The id is trimmed and read with
     * Integer.decode, so "0x10" and "16" both give 16 and would be reported as duplicates, and
     * "010" gives 8. A non-numeric id throws NumberFormatException.
     */
    private AlarmDefine readAlarm() throws IOException, XmlPullParserException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, ALARM_TAG_NAME);

        String idStr = mParser.getAttributeValue(null, "ID");
        String title = mParser.getAttributeValue(null, "TITLE");
        String expr =  mParser.getAttributeValue(null, "EXPR");
        String desc = mParser.getAttributeValue(null, "DESC");
        int id = 0;

        if(idStr == null)
            throw new FormatException("Alarm缺少ID字段");
        if(title == null)
            throw new FormatException("Alarm " + idStr + "缺少TITLE字段");
        if(expr == null)
            throw new FormatException("Alarm " + idStr + "缺少EXPR字段");

        id = Integer.decode(idStr.trim());
        if(id == 0)
            throw new FormatException("Alarm ID不能为0");

        AlarmDefine alarm = new AlarmDefine();
        alarm.setAlarmId(id);
        alarm.setTitle(title);
        alarm.setExpr(expr);
        alarm.setDescription(desc);

        // The Alarm must be empty apart from whitespace; a child element or text makes require
        // throw.
        mParser.nextTag();
        mParser.require(XmlPullParser.END_TAG, NAMESPACE, ALARM_TAG_NAME);

        return alarm;
    }

    /**
     * Linear scan of the list so far, so reading n alarms costs on the order of n² comparisons.
     */
    private boolean isExistAlready(int id) {
        for (AlarmDefine def: mList) {
            if(def.getAlarmId() == id) return true;
        }
        return false;
    }

    /**
     * Consumes the current element and all its children by counting depth. For <a><b/></a> depth
     * goes 1, 2, 1, 0 and stops on a's end tag, leaving the caller's loop to step past it.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
