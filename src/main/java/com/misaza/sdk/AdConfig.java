/*
 * Immutable; AdPosition fills it from an entry's required plat and type and its optional delay,
 * which reads as 0 when missing. The tests build one directly with an unmapped type to see the
 * listener hear 0.
 */
package com.misaza.sdk;

/**
 * The ad of a position: its platform key, its ad type (a key of AdManager.adTypeMethods) and the
 * seconds before the next position is shown.
 */
public class AdConfig {
    private final String platName;
    private final String adType;
    private final int delay;

    AdConfig(String platName, String adType, int delay) {
        this.platName = platName;
        this.adType = adType;
        this.delay = delay;
    }

    public String getPlatName() {
        return platName;
    }

    public String getAdType() {
        return adType;
    }

    public int getDelay() {
        return delay;
    }
}
