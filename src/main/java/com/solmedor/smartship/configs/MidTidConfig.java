/*
 * Process-wide table of TIDs and MIDs loaded from the XML file that Settings.getMidFile names. get
 * returns null until reload completes. reload checks that each MID's tid exists before it
 * publishes the new tables.
 */
package com.solmedor.smartship.configs;

import com.solmedor.smartship.Settings;
import com.solmedor.smartship.parsers.MidTidConfigXmlParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MidTidConfig {
    private static MidTidConfig _instance;

    Map<Integer, TID> tids = new HashMap<>();
    Map<Integer, MID> mids;

    public static MidTidConfig get() {
        return _instance;
    }

    public static void reload() throws IOException, XmlPullParserException {
        // Cleared first, so a failed read, parse or check leaves get returning null rather than
        // the old tables.
        _instance = null;
        MidTidConfigXmlParser parser = new MidTidConfigXmlParser();
        ArrayList<TID> tids = new ArrayList<>();
        ArrayList<MID> mids = new ArrayList<>();
        try (InputStream in = new FileInputStream(Settings.getMidFile())) {
            parser.parse(in, tids, mids);
        }
        _instance = new MidTidConfig(tids, mids);
    }

    private MidTidConfig(List<TID> tids, List<MID> mids) {
        for (TID tid : tids) {
            // When ids repeat, the last entry wins, both for TIDs here and for MIDs below.
            this.tids.put(tid.getId(), tid);
        }
        this.mids = new HashMap<>();
        for (MID mid : mids) {
            if (!this.tids.containsKey(mid.getTid())) {
                throw new RuntimeException("mid="+mid.getMid()+"对应的tid="+mid.getTid()+"在tid列表中不存在");
            }
            this.mids.put(mid.getMid(), mid);
        }
    }

    public boolean containsMid(int mid) {
        return this.mids.containsKey(mid);
    }

    public TID getTidForMid(int id) {
        // An unknown mid gives null here and throws NullPointerException on the next line.
        MID mid = mids.get(id);
        return getTid(mid.getTid());
    }

    public MID getMid(int id) {
        return mids.get(id);
    }

    public TID getTid(int id) {
        return tids.get(id);
    }
}
