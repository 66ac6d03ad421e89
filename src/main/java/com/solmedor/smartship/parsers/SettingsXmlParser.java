/*
 * Builds Settings from an XML document with a settings root and optional interface, server and
 * ship children, each carrying its values as attributes. The static parse(File) opens the file,
 * runs an instance parse and turns the failures it catches into a null result. The instance parse
 * stores the pull parser in mParser, which every read method then uses, so those methods only work
 * after parse has set it. Each child check rejects a missing or zero value with FormatException,
 * and absent elements leave those fields as the new Settings instance has them.
 */
package com.solmedor.smartship.parsers;

import com.solmedor.smartship.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsXmlParser {

    private static final String NAMESPACE = null;

    private static final String TAG_INTERFACE = "interface";
    private static final String TAG_SERVER = "server";
    private static final String TAG_SHIP = "ship";

    /**
     * Shared by readRoot and the read methods it calls, and replaced on each parse call.
     */
    private XmlPullParser mParser;

    public static Settings parse(File in) {
        Settings s = null;
        // Only XmlPullParserException, IOException and FormatException become a null result; a
        // NumberFormatException from a malformed number is not caught here and reaches the caller.
        try(InputStream is = new FileInputStream(in)) {
            SettingsXmlParser parser = new SettingsXmlParser();
            s = parser.parse(is);
        } catch (XmlPullParserException | IOException | FormatException e) {
            // 读取或解析失败时返回null
        }

        return s;
    }

    /**
     * 从指定的输入流获取设置信息
     * @param in 获取数据的输入流
     * @return 返回设置信息实例. 如果获取到的XML文件无法解析，则抛出FormatException类型异常.<br/>
     * 外部无论如何都应该捕获FormatException异常，解析异常后需要重新创建设置文件
     */
    public Settings parse(InputStream in) throws XmlPullParserException, IOException {
        // The stream is closed in every case.
        try {
            mParser = new KXmlParser();
            mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            mParser.setInput(in, null);
            mParser.nextTag();
            return readRoot();
        } finally {
            in.close();
        }
    }

    private Settings readRoot() throws XmlPullParserException, IOException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, "settings");

        Settings s = new Settings();

        // Child elements may come in any order; a repeated one is read again, and its setters run
        // again with the later values.
        while(mParser.next() != XmlPullParser.END_TAG) {
            if(mParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tn = mParser.getName();
            if(tn.equals(TAG_INTERFACE)) {
                readInterface(s);
            } else if(tn.equals(TAG_SERVER)) {
                readServer(s);
            } else if(tn.equals(TAG_SHIP)) {
                readShip(s);
            } else {
                skip(mParser);
            }
        }

        return s;
    }

    private void readInterface(Settings s) throws XmlPullParserException, IOException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, TAG_INTERFACE);
        String portStr = mParser.getAttributeValue(null, "port");
        if (portStr == null || portStr.length() == 0) {
            throw new FormatException("interface缺少port字段");
        }

        // decode allows hex, so port="0x1F90" gives 8080, and a value of zero is rejected.
        int port = Integer.decode(portStr.trim());
        if(port == 0) {
            throw new FormatException("interface的port字段不能为0");
        }
        s.setInterfacePort(port);

        mParser.nextTag();
        mParser.require(XmlPullParser.END_TAG, NAMESPACE, TAG_INTERFACE);
    }

    private void readServer(Settings s) throws XmlPullParserException, IOException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, TAG_SERVER);

        String address = mParser.getAttributeValue(null, "address");
        String portStr = mParser.getAttributeValue(null, "port");
        String netType = mParser.getAttributeValue(null, "network");

        // address and port are required and must be non-empty; network is optional.
        if (address == null || address.length() == 0) {
            throw new FormatException("server缺少address字段");
        }

        if (portStr == null || portStr.length() == 0) {
            throw new FormatException("server缺少port字段");
        }
        int port = Integer.decode(portStr.trim());
        if(port == 0) {
            throw new FormatException("server的port字段不能为0");
        }

        s.setServerAddress(address);
        s.setServerPort(port);
        // 网络类型: 0 4g(缺省), 1 wifi, 2 default
        if(netType == null) {
            s.setServerViaNetwork(0);
        } else {
            if (netType.equalsIgnoreCase("4g")) {
                s.setServerViaNetwork(0);
            } else if (netType.equalsIgnoreCase("wifi")) {
                s.setServerViaNetwork(1);
            } else if (netType.equalsIgnoreCase("default")) {
                s.setServerViaNetwork(2);
            } else {
                // An unrecognized network value falls back to 0, the same as an absent one.
                s.setServerViaNetwork(0);
            }
        }

        mParser.nextTag();
        mParser.require(XmlPullParser.END_TAG, NAMESPACE, TAG_SERVER);
    }

    private void readShip(Settings s) throws XmlPullParserException, IOException {
        mParser.require(XmlPullParser.START_TAG, NAMESPACE, TAG_SHIP);

        String sid = mParser.getAttributeValue(null, "id");

        if(sid == null || sid.length()==0) {
            throw new FormatException("缺少id字段");
        }

        // Long.decode also accepts hex, so id="0xFF" gives 255, and an id of 0 is rejected.
        long id = Long.decode(sid.trim());
        if(id == 0) {
            throw new FormatException("id不能为0");
        }

        s.setShipId(id);

        mParser.nextTag();
        mParser.require(XmlPullParser.END_TAG, NAMESPACE, TAG_SHIP);
    }

    private void skip(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Stops after the end tag that matches the start tag the parser was on.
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
