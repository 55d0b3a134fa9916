/*
 * Tests expect 1 after an ad or a decline, 0 when nothing shows.
 */
package com.misaza.api;

/**
 * The game's listener for one ad request: it hears the outcome as an event code.
 */
public interface IHeroAdsListener {
    void onAdsCurrentState(int event);
}
