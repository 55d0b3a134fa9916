/*
 * Starts the SDK in onCreate in the order the tests also use: init with the Application and ids
 * before initConfig, then the permission grant, registration as main activity and two ad requests,
 * each with a listener that prints the code it hears. Resume, pause and destroy are passed to
 * AdManager, and back opens the SDK's exit dialog, whose confirmation finishes the activity.
 */
package com.misaza.example;

import android.app.Activity;
import android.os.Bundle;

import com.misaza.api.HeroAdsGameValue;
import com.misaza.api.IHeroAdsListener;
import com.misaza.sdk.AdManager;

/**
 * The game's part: it starts the SDK, shows a rewarded ad and a banner, forwards its lifecycle
 * and asks before it exits.
 */
public class GameActivity extends Activity {

    private static IHeroAdsListener printer(final String ad) {
        return new IHeroAdsListener() {
            @Override
            public void onAdsCurrentState(int event) {
                System.out.println("game: " + ad + " listener heard " + event);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.init(getApplication(), new HeroAdsGameValue("example-medium", "example-channel"));
        AdManager.initConfig();
        AdManager.onPermissionGranted();
        AdManager.onMainActivityCreate(this);
        System.out.println("game: all ready = " + AdManager.isAllReady());
        AdManager.showAd("rewardvideo", 1, printer("rewarded ad"));
        AdManager.showAd("banner", 1, printer("banner"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onAppResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onAppPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.onAppDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone never finishes the activity.
        AdManager.showExitDialog();
    }
}
