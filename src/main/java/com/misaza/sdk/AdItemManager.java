/*
 * Loads every entry of the config's positions object in init, into three maps keyed by position
 * name: the parsed position, its count and, for entries with a timing object, its timing.
 * getAdRequest then spends the counts, which come back only when init runs again.
 */
package com.misaza.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad positions of the config, with what is left of each position's count.
 */
public class AdItemManager {
    private final HashMap<String, AdPosition> positions = new HashMap<String, AdPosition>();
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
    private final HashMap<String, TimingConfig> timings = new HashMap<String, TimingConfig>();

    /**
     * A missing count reads as 0; a timing object must hold integer delay and interval, or getInt
     * throws and init stops partway.
     */
    public void init(Context context) throws Exception {
        JSONObject list = ConfigManager.readConfig(context).getJSONObject("positions");
        Iterator<String> names = list.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject position = list.getJSONObject(name);
            positions.put(name, new AdPosition(name, position));
            counts.put(name, position.optInt("count"));
            JSONObject timing = position.optJSONObject("timing");
            if (timing != null) {
                timings.put(name, new TimingConfig(timing.getInt("delay"), timing.getInt("interval")));
            }
        }
    }

    public TimingConfig getTiming(String posName) {
        return timings.get(posName);
    }

    /**
     * Each request takes one from the position's count, and carries what is left. With
     * checkAdNum, a position whose count is used up gives none. An unknown position gives none.
     */
    public AdRequest getAdRequest(String posName, int packageId, boolean checkAdNum) {
        AdPosition position = positions.get(posName);
        if (position == null) {
            return null;
        }
        // Never null here, because init stored a count for every position it stored.
        int count = counts.get(posName);
        if (checkAdNum && count <= 0) {
            return null;
        }
        // The check comes before the take, so a count of 1 still gives a request carrying 0;
        // without the check, a count of 0 stays 0 and never goes negative.
        count = Math.max(0, count - 1);
        counts.put(posName, count);
        return new AdRequest(position, position.adConfig, count);
    }
}
