/*
 * Loads the TID and MID tables from an XML document whose xmlRoot element holds a type section and
 * a parms section, each a list of V entries. parse opens a kXML pull parser, and readXmlRoot sends
 * each section to readTypes or readParams, which turn every V element into a TID or MID and append
 * it to the list the caller passed in. The caller owns both lists, and entries are added in
 * document order with no duplicate check. Because entries are added as they are read, a failure
 * part way through leaves the earlier entries in the lists. Missing attributes throw
 * FormatException, and other elements are skipped.
 */
package com.solmedor.smartship.parsers;

import com.solmedor.smartship.configs.MID;
import com.solmedor.smartship.configs.TID;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MidTidConfigXmlParser {

    private static final String NAMESPACE = null;

    /**
     * The entry tag name used by both sections.
     */
    private static final String NAME_V = "V";

    public MidTidConfigXmlParser() { }

    /**
     * 从提供的输入流中解析出TID和MID定义.
     * @param in 包含TIDs和MIDs列表XML的输入流
     * @param tids 用于保存解析出的TID列表
     * @param mids 用于保存解析出的MID列表
     * @throws FormatException 如果解析异常
     */
    public void parse(InputStream in, List<TID> tids, List<MID> mids)
        throws XmlPullParserException, IOException {

        // The stream is closed whether or not parsing succeeds.
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            readXmlRoot(parser, tids, mids);
        } finally {
            in.close();
        }
    }

    private void readXmlRoot(XmlPullParser parser, List<TID> tids,
        List<MID> mids) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "xmlRoot");

        // Sections may appear in any order or more than once; each occurrence appends to the same
        // output list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("type")) {
                readTypes(parser, tids);
            } else if (name.equals("parms")) {
                readParams(parser, mids);
            } else {
                skip(parser);
            }
        }
    }

    private void readTypes(XmlPullParser parser, List<TID> outList)
        throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "type");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(NAME_V)) {
                TID t = readType(parser);
                outList.add(t);
            } else {
                skip(parser);
            }
        }
    }

    private void readParams(XmlPullParser parser, List<MID> outList)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "parms");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(NAME_V)) {
                MID m = readParam(parser);
                outList.add(m);
            } else {
                skip(parser);
            }
        }
    }

    private TID readType(XmlPullParser parser)
        throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, NAME_V);

        // All nine attributes must be present; they are checked in turn, so the error names the
        // first one missing, and the values are only trimmed here before being passed as strings
        // to TID.newInstance.
        String tid = parser.getAttributeValue(null, "TID");
        String dest = parser.getAttributeValue(null, "Dest");
        String scale = parser.getAttributeValue(null, "Scale");
        String offset = parser.getAttributeValue(null, "Offset");
        String len = parser.getAttributeValue(null, "Len");
        String lower = parser.getAttributeValue(null, "Lower");
        String upper = parser.getAttributeValue(null, "Upper");
        String unit = parser.getAttributeValue(null, "Unit");
        String type = parser.getAttributeValue(null, "Type");

        if(tid == null) { throw new FormatException("TID条目缺少TID参数"); }
        if(dest == null) { throw new FormatException("TID条目缺少dest参数"); }
        if(scale == null) { throw new FormatException("TID条目缺少scale参数"); }
        if(offset == null) { throw new FormatException("TID条目缺少offset参数"); }
        if(len == null) { throw new FormatException("TID条目缺少len参数"); }
        if(lower == null) { throw new FormatException("TID条目缺少lower参数"); }
        if(upper == null) { throw new FormatException("TID条目缺少upper参数"); }
        if(unit == null) { throw new FormatException("TID条目缺少unit参数"); }
        if(type == null) { throw new FormatException("TID条目缺少type参数"); }

        // nextTag requires a V element to be empty or whitespace-only before its end tag.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, NAMESPACE, NAME_V);

        return TID.newInstance(tid.trim(), dest.trim(), scale.trim(),
                offset.trim(), len.trim(), lower.trim(),
                upper.trim(), unit.trim(), type.trim());
    }

    private MID readParam(XmlPullParser parser)
        throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, NAMESPACE, NAME_V);

        // MID, Dest and TID are all required, and a missing one throws FormatException.
        String strMid = parser.getAttributeValue(null, "MID");
        String strDest = parser.getAttributeValue(null, "Dest");
        String strTid = parser.getAttributeValue(null, "TID");

        if(strMid == null) { throw new FormatException("MID条目缺少MID参数"); }
        if(strDest == null) { throw new FormatException("MID条目缺少Dest参数"); }
        if(strTid == null) { throw new FormatException("MID条目缺少TID参数"); }

        strMid = strMid.trim();
        strDest = strDest.trim();
        strTid = strTid.trim();

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, NAMESPACE, NAME_V);

        // MID goes through Integer.decode, so "0x20" reads as 32, while TID goes through parseInt
        // and must be decimal; bad numbers throw NumberFormatException.
        return new MID(Integer.decode(strMid), strDest, Integer.parseInt(strTid));
    }

    private void skip(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Returns once the end tag that matches the current start tag has been consumed.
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
