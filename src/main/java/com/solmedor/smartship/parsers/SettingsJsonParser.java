/*
 * Builds Settings from a JSON file, filling each field from its key and falling back to 0 or an
 * empty string when a key is absent. It returns null when reading the file throws IOException or
 * the text does not parse as a JSON object; otherwise all five fields are set.
 */
package com.solmedor.smartship.parsers;

import com.solmedor.smartship.Settings;
import com.solmedor.smartship.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON格式的设置信息解析器
 */
public class SettingsJsonParser {

    public static Settings parse(File in) {
        Settings s = null;
        try {
            String str = FileUtils.readString(in);
            JSONObject jo = new JSONObject(str);
            s = new Settings();
            s.setInterfacePort(jo.optInt("interfacePort", 0));
            s.setServerAddress(jo.optString("serverAddress", ""));
            s.setServerPort(jo.optInt("serverPort", 0));
            s.setShipId(jo.optLong("shipId", 0));
            s.setServerViaNetwork(jo.optInt("serverViaNetwork", 0));
        } catch (IOException | JSONException e) {
            // 读取或解析失败时返回null
        }
        return s;
    }
}
