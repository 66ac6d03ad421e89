/*
 * Reads a device definition XML document into a DeviceDefine: a root device element with an
 * optional ID and defaultCategory, holding Units elements whose Unit children become analog or
 * digital channel definitions. parse sets up a kXML pull parser and passes it to readDevice, which
 * stores the default category in a field before going down through readUnits to readUnit, so that
 * field is the state shared along that path. Analog units are checked against the MID/TID table
 * returned by MidTidConfig.get() and linked to it, so that table has to be loaded first. Missing
 * or invalid content is reported as FormatException, and unknown elements are skipped whole.
 */
package com.solmedor.smartship.parsers;

import com.solmedor.smartship.configs.AnalogDataType;
import com.solmedor.smartship.configs.AnalogUnit;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.DigitalUnit;
import com.solmedor.smartship.configs.KCValue;
import com.solmedor.smartship.configs.MidTidConfig;
import com.solmedor.smartship.configs.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceDefineXmlParser {

    /**
     * A null namespace makes require skip the namespace check, which matches namespace processing
     * being turned off, so only plain tag names are compared.
     */
    private static final String NAMESPACE = null;

    private static final String UNITS_TAG_NAME = "Units";
    private static final String UNIT_TAG_NAME = "Unit";

    /** <Unit>上下文默认的CATEGORY属性值 */
    private String mDefaultCategory;

    public DeviceDefineXmlParser() {
        mDefaultCategory = null;
    }

    /**
     * The stream is closed in every case, including when parsing throws, so the caller must not
     * reuse it; a null encoding lets the parser detect it from the document, and nextTag moves
     * past the prolog to the root start tag that readDevice requires.
     */
    public DeviceDefine parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readDevice(parser);
        } finally {
            in.close();
        }

    }

    private DeviceDefine readDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "device");

        // Integer.decode accepts hex and octal prefixes, so ID="0x10" gives 16; a missing ID
        // leaves mid at 0, and a value of 0 or below is never passed to setInitMid.
        String midStr = parser.getAttributeValue(null, "ID");
        int mid = 0;
        if(midStr != null) {
            mid = Integer.decode(midStr.trim());
        }

        // 用于保存解析的设备配置的对象.
        DeviceDefine ddef = new DeviceDefine();
        if(mid > 0) {
            ddef.setInitMid(mid);
        }

        // Must be set before any Unit is read, because readUnit falls back to it when a Unit has
        // no CATEGORY; it is overwritten on each parse, so one parser instance carries no category
        // from one document to the next.
        mDefaultCategory = parser.getAttributeValue(null, "defaultCategory");

        // readUnits and skip each consume a child's start tag through its own end tag, so the
        // first END_TAG seen here is the closing device tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals(UNITS_TAG_NAME)) {
                readUnits(ddef, parser);
            } else {
                skip(parser);
            }
        }

        return ddef;
    }

    /**
     * A linear scan by id, used to keep ids unique across the analog and the digital list
     * together.
     */
    private boolean isExistAlready(List<? extends Unit> units, int id) {
        for(Unit u : units) {
            if(u.getId() == id) {
                return true;
            }
        }

        return false;
    }

    private void readUnits(DeviceDefine ddef, XmlPullParser parser)
        throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, UNITS_TAG_NAME);

        // A missing attribute, or big_endian or big-endian in any case, selects big-endian; every
        // other value, for example "BIG", selects little-endian.
        String byteOrder = parser.getAttributeValue(null, "byteorder");
        if(byteOrder == null) {
            ddef.setByteOrder(ByteOrder.BIG_ENDIAN);
        } else {
            if(byteOrder.equalsIgnoreCase("big_endian") ||
                byteOrder.equalsIgnoreCase("big-endian")) {
                ddef.setByteOrder(ByteOrder.BIG_ENDIAN);
            } else {
                ddef.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            }
        }


        // Each Units element gets fresh lists, which are handed to the DeviceDefine setters once
        // its children are read.
        List<AnalogUnit> analogUnits = new ArrayList<>();
        List<DigitalUnit> digitalUnits = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals(UNIT_TAG_NAME)) {
                Unit u = readUnit(parser);
                // Both kinds share one id space: a digital Unit with the same ID as an analog one
                // is rejected, just like two analog Units with the same ID.
                if(isExistAlready(analogUnits, u.getId()) || isExistAlready(digitalUnits, u.getId())) {
                    throw new FormatException("Unit " + u.getId() + " 重复");
                }

                if(u instanceof AnalogUnit) {
                    analogUnits.add((AnalogUnit) u);
                } else {
                    digitalUnits.add((DigitalUnit) u);
                }
            } else {
                skip(parser);
            }
        }

        ddef.setAnalogUnits(analogUnits);
        ddef.setDigitalUnits(digitalUnits);
    }

    private Unit readUnit(XmlPullParser parser) throws IOException, XmlPullParserException {

        Unit result;

        parser.require(XmlPullParser.START_TAG, NAMESPACE, UNIT_TAG_NAME);
        // An explicit CATEGORY takes precedence over the device-level default; with neither, the
        // Unit is rejected.
        String category = parser.getAttributeValue(null, "CATEGORY");
        if(category == null) {
            category = mDefaultCategory;
        }
        if(category == null) {
            throw new FormatException("Unit未指定CATEGORY且无默认CATEGORY");
        }

        String idStr = parser.getAttributeValue(null, "ID");
        String indexStr = parser.getAttributeValue(null, "INDEX");
        if(idStr == null) { throw new FormatException("Unit缺少ID字段"); }
        if(indexStr == null) { throw new FormatException("Unit缺少INDEX字段"); }

        // ID goes through Integer.decode, so hex such as "0x1A" (26) is allowed, while INDEX, BIT
        // and REVERSE go through parseInt and must be decimal; a bad number throws
        // NumberFormatException rather than FormatException.
        int id = Integer.decode(idStr.trim());
        int index = Integer.parseInt(indexStr.trim());

        if(category.equalsIgnoreCase("digital")) {
            String bitStr = parser.getAttributeValue(null, "BIT");
            if(bitStr == null) {
                throw new FormatException("digital Unit(" + id + ")缺少BIT字段");
            }
            DigitalUnit du = new DigitalUnit(id, index, Integer.parseInt(bitStr.trim()));
            String revStr = parser.getAttributeValue(null, "REVERSE");
            // REVERSE counts only when it equals 1; if it is absent or any other number, the unit
            // stays not reversed.
            if(revStr != null && Integer.parseInt(revStr.trim()) == 1) {
                du.setReverse(true);
            }
            result = du;
        } else if(category.equalsIgnoreCase("analog")) {
            String typeStr = parser.getAttributeValue(null, "TYPE");
            if(typeStr == null) {
                throw new FormatException("Analog Unit(" + id + ")缺少TYPE字段");
            }
            // TYPE is upper-cased before lookup, so "float" and "FLOAT" are read the same way.
            AnalogUnit au = new AnalogUnit(id, index, AnalogDataType.fromString(typeStr.toUpperCase()));
            try{
                // K and C may be absent, so fromString can receive null; only a
                // NumberFormatException from it is turned into a FormatException.
                au.setK(KCValue.fromString(parser.getAttributeValue(null, "K")));
            }catch(NumberFormatException e) {
                throw new FormatException("Analog Unit(" + id + ")K字段非法");
            }
            try{
                au.setC(KCValue.fromString(parser.getAttributeValue(null, "C")));
            } catch(NumberFormatException e) {
                throw new FormatException("Analog Unit(" + id + ")C字段非法");
            }

            // The analog id is looked up as a MID in the shared table, and the TID found there is
            // copied onto the unit.
            if(!MidTidConfig.get().containsMid(id)) {
                throw new FormatException("Analog Unit(" + id +")的id在系统MID表中未找到");
            }
            au.setTid(MidTidConfig.get().getTidForMid(id));

            result = au;
        } else {
            throw new FormatException("不能识别的CATEGORY: " + category);
        }


        // The des attribute applies to both categories and is trimmed.
        String descStr = parser.getAttributeValue(null, "des");
        if(descStr != null) {
            result.setDesc(descStr.trim());
        }

        // A Unit must be empty or hold only whitespace, because nextTag then has to land on the
        // closing Unit tag.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, NAMESPACE, UNIT_TAG_NAME);

        return result;
    }

    private void skip(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting from the current start tag: for <a><b/></a> depth goes 1, 2, 1, 0, which
        // leaves the parser on the closing a tag.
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
