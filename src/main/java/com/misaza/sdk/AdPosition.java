/*
 * Parses one entry of positions: plat and type are required, since getString throws when they are
 * absent, while next, enabled and delay fall back to an empty string, false and 0.
 */
package com.misaza.sdk;

import org.json.JSONObject;

/**
 * A named place in the game where an ad shows, and the position that follows it.
 */
public class AdPosition {
    private final String posName;
    private final String nextPosName;
    private final boolean enabled;
    /**
     * Package-private so AdItemManager can hand this same config to every request for the
     * position.
     */
    final AdConfig adConfig;

    AdPosition(String posName, JSONObject config) throws Exception {
        this.posName = posName;
        this.nextPosName = config.optString("next");
        this.enabled = config.optBoolean("enabled");
        this.adConfig = new AdConfig(config.getString("plat"), config.getString("type"), config.optInt("delay"));
    }

    public String getPosName() {
        return posName;
    }

    public String getNextPosName() {
        return nextPosName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
