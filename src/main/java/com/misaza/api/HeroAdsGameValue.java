/*
 * Immutable; the tests show both ids reaching the ad-status report as its mediumId and channelId
 * query parameters.
 */
package com.misaza.api;

/**
 * The game's identity for the ad service: its medium id and channel id.
 */
public class HeroAdsGameValue {
    private final String mediumId;
    private final String mediumChannelId;

    public HeroAdsGameValue(String mediumId, String mediumChannelId) {
        this.mediumId = mediumId;
        this.mediumChannelId = mediumChannelId;
    }

    public String getMediumId() {
        return mediumId;
    }

    public String getMediumChannelId() {
        return mediumChannelId;
    }
}
