package com.misaza.plat;

import android.app.Activity;
import android.content.Context;

import com.misaza.api.IHeroAdsListener;
import com.misaza.sdk.AdManager;
import com.misaza.sdk.AdRequest;
import com.misaza.sdk.Logger;
import com.misaza.sdk.PlatformAd;

/**
 * Stand-in ad platform for the config key "demo", which names no real ad network: ad networks are
 * services and are not rebuilt here. It shows nothing. It logs what it is asked to show or hide,
 * and each of its ads closes at once, which the listener hears as 1.
 */
public class HeroDEMOAds implements PlatformAd {
    public static final String KEY = "demo";

    private void show(String method, AdRequest request, IHeroAdsListener listener) {
        Logger.log(String.format("demo %s at %s", method, request.getPosition().getPosName()));
        listener.onAdsCurrentState(1);
    }

    @Override
    public void applicationInit(Context context) {
        Logger.log("demo applicationInit appId = " + AdManager.getConfig().getPlatformConfigs().get(KEY));
        AdManager.markReady(KEY);
    }

    @Override
    public void mainActivityInit(Activity activity) {
        Logger.log("demo mainActivityInit");
    }

    @Override
    public void splashActivityInit(Activity activity) {
        Logger.log("demo splashActivityInit");
    }

    @Override
    public void onResume() {
        Logger.log("demo onResume");
    }

    @Override
    public void onPause() {
        Logger.log("demo onPause");
    }

    @Override
    public void onDestroy() {
        Logger.log("demo onDestroy");
    }

    @Override
    public void hideBanner() {
        Logger.log("demo hideBanner");
    }

    public void showBanner(AdRequest request, IHeroAdsListener listener) {
        show("showBanner", request, listener);
    }

    public void showFullScreen(AdRequest request, IHeroAdsListener listener) {
        show("showFullScreen", request, listener);
    }

    public void showReward(AdRequest request, IHeroAdsListener listener) {
        show("showReward", request, listener);
    }

    public void showInterstitial(AdRequest request, IHeroAdsListener listener) {
        show("showInterstitial", request, listener);
    }

    public void showSplashAd(AdRequest request, IHeroAdsListener listener) {
        show("showSplashAd", request, listener);
    }

    public void showFeed(AdRequest request, IHeroAdsListener listener) {
        show("showFeed", request, listener);
    }
}
