/*
 * AdManager calls these hooks on every registered platform; the tests show applicationInit running
 * in initConfig, and a platform counts as ready only once it calls AdManager.markReady with its
 * key.
 */
package com.misaza.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * One ad platform, created by name from the config key as com.misaza.plat.Hero&lt;KEY&gt;Ads.
 * Its ads are shown by public methods named in AdManager.adTypeMethods, each taking
 * (AdRequest, IHeroAdsListener).
 */
public interface PlatformAd {
    void applicationInit(Context context);

    void mainActivityInit(Activity activity);

    void splashActivityInit(Activity activity);

    void onResume();

    void onPause();

    void onDestroy();

    void hideBanner();
}
