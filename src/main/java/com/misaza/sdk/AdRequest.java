/*
 * AdItemManager.getAdRequest builds it with the position's own config, though the constructor
 * takes any config, as the tests do with an unmapped type; count is fixed when the request is
 * made.
 */
package com.misaza.sdk;

/**
 * One ad to show: its position, its ad and what is left of the position's count.
 */
public class AdRequest {
    private final AdPosition position;
    private final AdConfig adConfig;
    private final int count;

    AdRequest(AdPosition position, AdConfig adConfig, int count) {
        this.position = position;
        this.adConfig = adConfig;
        this.count = count;
    }

    public AdPosition getPosition() {
        return position;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public int getCount() {
        return count;
    }
}
