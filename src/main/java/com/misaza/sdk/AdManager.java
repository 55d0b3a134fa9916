/*
 * Static hub that routes game ad requests to platform adapters created by reflection. init stores
 * the application and game values, initConfig loads the platform configs and creates one adapter
 * per key, and onMainActivityCreate stores the activity, runs each adapter's activity setup and
 * starts the repeating timed ads. showAdByPosition turns a position name into an AdRequest and may
 * ask the player to confirm a rewarded video; dispatchShowAd then calls the adapter method named
 * in adTypeMethods on the UI thread. The adShowing and paused flags, shared with the timer
 * threads, keep timed ads from showing over another full ad or while the app is paused.
 */
package com.misaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.misaza.api.HeroAdsGameValue;
import com.misaza.api.IHeroAdsListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdManager {
    public static HeroAdsGameValue gameValue;
    public static Activity currentActivity;
    public static Application application;
    // ad type name -> name of the platform method that shows it
    public static final HashMap<String, String> adTypeMethods = new HashMap<String, String>() {
        {
            put("Banner", "showBanner");
            put("FullScreenVideo", "showFullScreen");
            put("RewardedVideo", "showReward");
            put("Inline", "showInterstitial");
            put("Splash", "showSplashAd");
            put("Feed", "showFeed");
        }
    };
    // volatile, as the timed ads' timer thread reads what the UI thread writes
    public static volatile boolean adShowing = false;
    public static volatile boolean paused = false;
    /**
     * Adapters keyed by their platform config key; filled by initPlatforms and walked by every
     * lifecycle forwarder below, so an adapter missing here gets no callbacks.
     */
    public static HashMap<String, PlatformAd> platforms = new HashMap<String, PlatformAd>();
    public static ConfigManager config = new ConfigManager();
    public static AdItemManager adManager = new AdItemManager();
    /**
     * Only the presence of a key counts; the stored value is a marker.
     */
    public static HashMap<String, String> readyConditions = new HashMap<String, String>();
    // runs the timed ads of the latest startTimedAds call
    public static Timer timedAdsTimer;
    // system property naming the ad log service's host (and port) that reportAdStatus reaches
    public static final String AD_LOG_HOST = "misaza.adlog.host";

    public static ConfigManager getConfig() {
        return config;
    }

    public static HashMap<String, PlatformAd> getPlatforms() {
        return platforms;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static HashMap<String, String> getAdTypeMethods() {
        return adTypeMethods;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * The posted task loads the config, tries to create an adapter for each non-empty key, then
     * calls applicationInit on every adapter in platforms, including any registered by an earlier
     * call.
     */
    public static void initPlatforms() {
        try {
            runOnMainThread(new UiTask() {
                @Override
                public void run() {
                    try {
                        getConfig().load(getAppContext());
                        for (Map.Entry<String, String> platformConfig : getConfig().getPlatformConfigs()
                            .entrySet()
                        ) {
                            if (TextUtils.isEmpty(platformConfig.getKey())) {
                                continue;
                            }
                            // platform adapters are looked up by name; a key that fails is
                            // logged and skipped, and the other keys are still registered
                            try {
                                // Key "abc" gives com.misaza.plat.HeroABCAds; the class needs a
                                // public no-argument constructor and must implement PlatformAd, or
                                // newInstance or the cast throws and that key is skipped.
                                Class clazz = Class.forName("com.misaza.plat.Hero" + platformConfig.getKey().toUpperCase() + "Ads");
                                getPlatforms().put(platformConfig.getKey(), (PlatformAd) clazz.newInstance());
                            } catch (Exception e) {
                                Logger.log(String.format("plat init exception = %s", e.toString()));
                            }
                        }

                        // An exception from any applicationInit leaves this loop for the outer
                        // catch, so the adapters after it are not started.
                        Iterator iterator = getPlatforms().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry pair = (Map.Entry) iterator.next();
                            ((PlatformAd) pair.getValue()).applicationInit(getAppContext());
                        }
                    } catch (Exception e) {
                        Logger.log(String.format("plat init exception = %s", e.toString()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(String.format("plat init exception = %s", e.toString()));
        }
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * application is stored first so getAppContext has a fallback before any activity exists; any
     * exception is swallowed, so a failure in DeviceInfo.init leaves gameValue and adManager unset
     * for this call.
     */
    public static void init(Application app, HeroAdsGameValue value) {
        try {
            application = app;
            DeviceInfo.init(app);
            gameValue = value;
            adManager.init(app);
        } catch (Exception e) {
        }

    }

    /**
     * Runs the platform setup once per process; "config" is marked ready as soon as the setup is
     * posted, which can be before the posted task has run.
     */
    public static void initConfig() {
        if (isReady("config")) {
            return;
        }

        initPlatforms();
        markReady("config");
    }

    public static void startTimedAds() {
        try {
            // Each call cancels the timed ads that the last call started, so a main activity created
            // again, as after a rotation, does not add another set.
            if (timedAdsTimer != null) {
                timedAdsTimer.cancel();
            }
            timedAdsTimer = new Timer();
            // Only these four positions are timed; one with no timing config, or with a zero or
            // negative delay or interval, gets no task.
            for (final String posName: new String[]{"intervaltiming", "splashtiming", "fullvideotiming", "bannertiming"}) {
                final TimingConfig timing = adManager.getTiming(posName);
                if (timing == null || timing.getDelay() <= 0 || timing.getInterval() <= 0) {
                    continue;
                }
                // Delay and interval are in seconds and have floors: delay 1 and interval 30 give
                // a first run after 2000 ms, then one every 60000 ms.
                int startMillis = Math.max(2000, timing.getDelay() * 1000);//毫秒
                int intervalMillis = Math.max(60000, timing.getInterval() * 1000);//毫秒
                final boolean isBanner = posName.equals("bannertiming");
                timedAdsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Banners show whenever the app is not paused, even while a full ad is up;
                        // other positions also wait until adShowing is false. packageId 1 means a
                        // rewarded video here still asks for confirmation.
                        if (isBanner && !isPaused() || (!isAdShowing() && !isPaused())) {
                            showAdByPosition(posName, new IHeroAdsListener() {
                                @Override
                                public void onAdsCurrentState(int event) {

                                }
                            }, 1, false);
                        }
                    }

                }, startMillis, intervalMillis);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isReady(String condition) {
        return readyConditions.containsKey(condition);
    }

    /**
     * A repeated condition returns early without logging again.
     */
    public static void markReady(String condition) {
        if (isReady(condition)) {
            return;
        }

        readyConditions.put(condition, "ok");
        Logger.log(String.format("%s condition check ok", condition));
    }

    public static void onPermissionGranted() {
        markReady("permission");
    }


    public static void logEvent(String eventId) {
        MobclickAgent.onEvent(getAppContext(), eventId);
    }

    /**
     * True only when config, permission and every registered platform key have each been passed to
     * markReady; with no platforms registered, the first two are enough.
     */
    public static boolean isAllReady() {
        ArrayList<String> conditions = new ArrayList<String>() {
            {
                add("config");
                add("permission");
            }
        };
        for (Map.Entry<String, PlatformAd> platform : platforms.entrySet()) {
            conditions.add(platform.getKey());
        }

        for (String condition : conditions) {
            if (!isReady(condition)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The activity is stored before posting so runOnMainThread uses it, and the timed ads start
     * only after every adapter's mainActivityInit has run.
     */
    public static void onMainActivityCreate(Activity activity) {
        currentActivity = activity;
        runOnMainThread(new UiTask() {
            @Override
            public void run() {

                Iterator iterator = getPlatforms().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    ((PlatformAd) pair.getValue()).mainActivityInit(activity);
                }

                startTimedAds();
            }
        });
    }

    /**
     * packageId is ignored; 1 is always passed with no count check, so a rewarded video gets the
     * confirmation dialog.
     */
    public static void showAd(String posName, int packageId, IHeroAdsListener listener) {
        showAdByPosition(posName, listener, 1, false);
    }

    /**
     * Adapters get their splash setup on the calling thread, not posted to the UI thread.
     */
    public static void onSplashActivityInit(Activity activity) {
        currentActivity = activity;
        Iterator iterator = platforms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            ((PlatformAd) pair.getValue()).splashActivityInit(activity);
        }
    }

    public static void onSplashCreated(Activity activity) {
        currentActivity = activity;

        Logger.log("create splash act ok");
    }

    /**
     * Clearing paused lets the timed tasks show ads again; onAppPause sets it, and the tasks keep
     * firing but skip showing.
     */
    public static void onAppResume(final Context ctx) {
        Iterator iterator = platforms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            ((PlatformAd) pair.getValue()).onResume();
        }

        MobclickAgent.onResume(ctx);
        paused = false;
    }

    public static void onAppPause(final Context ctx) {
        Iterator iterator = platforms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            ((PlatformAd) pair.getValue()).onPause();
        }

        MobclickAgent.onPause(ctx);
        paused = true;
    }

    public static void onAppDestroy(final Context ctx) {
        Iterator iterator = platforms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            ((PlatformAd) pair.getValue()).onDestroy();
        }
    }

    /**
     * Prefers the current activity's application context, then its Application, then the one
     * stored by init; null when neither init nor an activity has set one.
     */
    public static Context getAppContext() {
        if (currentActivity != null && currentActivity.getApplicationContext() != null) {
            return currentActivity.getApplicationContext();
        } else if (currentActivity != null && currentActivity.getApplication() != null) {
            return currentActivity.getApplication();
        } else {
            return application;
        }
    }

    public static ConfigManager getConfigManager() {
        return config;
    }

    public static AdItemManager getAdManager() {
        return adManager;
    }

    public static interface UiTask {
        void run();
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setAdShowing(boolean showing) {
        adShowing = showing;
        return adShowing;
    }

    /**
     * No request gives the listener event 0. packageId 1 with a rewarded video shows the
     * confirmation dialog first; any other case goes straight to dispatch. Exceptions thrown here
     * are swallowed without a listener call.
     */
    public static void showAdByPosition(String posName, final IHeroAdsListener listener,
                                        final int packageId, boolean checkAdNum) {
        try {
            Logger.log(String.format("showAD posName = %s", posName));
            final AdRequest item = adManager.getAdRequest(posName, packageId, checkAdNum);
            if (item == null) {
                Logger.log("showAD item = null");
                listener.onAdsCurrentState(0);
                return;
            }

            if (packageId == 1 && item.getAdConfig().getAdType().equals("RewardedVideo")) {
                runOnMainThread(new RewardConfirmTask(item, listener));
            } else {
                showAdItemDirect(item, listener);
            }
        } catch (Exception e) {
        }
    }

    public static void showAdItemDirect(AdRequest item, IHeroAdsListener listener) {
        dispatchShowAd(item, listener);
    }

    /**
     * An unregistered platform, an unmapped ad type, or any exception from the lookup or the
     * invoke gives the listener event 0.
     */
    public static void dispatchShowAd(final AdRequest item, final IHeroAdsListener listener) {
        runOnMainThread(new UiTask() {
                            @Override
                            public void run() {
                                try {
                                    String platName = item.getAdConfig().getPlatName();
                                    if (!getPlatforms().containsKey(platName)) {
                                        Logger.log(String.format("showAD platName error = %s",
                                                platName));
                                        listener.onAdsCurrentState(0);
                                        return;
                                    }

                                    String adTypeName = item.getAdConfig().getAdType();
                                    if (!getAdTypeMethods().containsKey(adTypeName)) {
                                        Logger.log("showAD adTypeName error");
                                        listener.onAdsCurrentState(0);
                                        return;
                                    }

                                    // A full ad sets adShowing so timed non-banner ads hold back;
                                    // a banner instead hides every platform's banner, and since
                                    // this task runs on the UI thread (or inline), the hide runs
                                    // before the new banner is requested.
                                    if (!adTypeName.equals("Banner")) {
                                        setAdShowing(true);
                                    } else {
                                        hideAllBanners();
                                    }

                                    final PlatformAd ad = getPlatforms().get(platName);
                                    // getMethod finds only a public method with the mapped name
                                    // taking exactly (AdRequest, IHeroAdsListener);
                                    // "RewardedVideo" calls showReward, for example.
                                    Method m = ad.getClass().getMethod(
                                            getAdTypeMethods().get(adTypeName),
                                            AdRequest.class, IHeroAdsListener.class);
                                    // Every event the adapter reports clears adShowing before it
                                    // is forwarded, whatever the event.
                                    m.invoke(ad, item, new IHeroAdsListener() {
                                            @Override
                                            public void onAdsCurrentState(int event) {
                                                AdManager.setAdShowing(false);
                                                listener.onAdsCurrentState(event);
                                            }
                                        }
                                    );
                                } catch (Exception e) {
                                    Logger.log(String
                                        .format("showAD Exception = %s", e.toString()));
                                    listener.onAdsCurrentState(0);
                                }
                            }
                        }
        );
    }

    /**
     * Posts through the current activity; when that throws, for example with no current activity,
     * the task runs at once on the calling thread, which may be a timer or background thread.
     */
    public static void runOnMainThread(final UiTask task) {
        try {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } catch (Exception e) {
            task.run();
        }
    }


    public static void showToast(final String message) {
        runOnMainThread(new UiTask() {
            @Override
            public void run() {
                Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each adapter's hideBanner is called on the UI thread.
     */
    public static void hideAllBanners() {
        runOnMainThread(new UiTask() {
            @Override
            public void run() {
                Iterator iterator = getPlatforms().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    ((PlatformAd) pair.getValue()).hideBanner();
                }
            }
        });
    }

    /**
     * Needs a current activity. Confirm shows the "intervalexitgame" position and finishes the
     * current activity on each event the listener gets, including event 0 when no ad is found; the
     * other button only closes the dialog.
     */
    public static void showExitDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(currentActivity);
        normalDialog.setTitle("亲！确认退出游戏吗？");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdManager.showAdByPosition("intervalexitgame", new IHeroAdsListener() {
                    @Override
                    public void onAdsCurrentState(int event) {
                        getCurrentActivity().finish();
                    }
                }, 1, false);
            }
        });
        normalDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        normalDialog.show();
    }

    /**
     * A request whose count is above zero shows its next position with packageId 0 and the count
     * check on, so a rewarded video there skips confirmation; otherwise the listener gets event 1
     * at once.
     */
    public static void showAdIfAvailable(final AdRequest item, final IHeroAdsListener listener) {
        if (item != null && item.getCount() > 0) {
            showAdByPosition(item.getPosition().getNextPosName(), listener, 0, true);
        } else {
            listener.onAdsCurrentState(1);
        }
    }

    /**
     * Shows the request's own position only when it is enabled; the result events are ignored.
     */
    public static void showEnabledAd(final AdRequest item) {
        if (item != null && item.getPosition().isEnabled()) {
            showAdByPosition(item.getPosition().getPosName(), new IHeroAdsListener() {
                                 @Override
                                 public void onAdsCurrentState(int event) {

                                 }
                             }, 1, false
            );
        }
    }

    /**
     * Each call starts its own one-shot Timer, apart from timedAdsTimer, so startTimedAds does not
     * cancel it; a delay of 3 shows the next position after 3000 ms. A null request or a zero or
     * negative delay does nothing.
     */
    public static void scheduleAdItem(final AdRequest item) {
        try {
            if (item != null && item.getAdConfig().getDelay() > 0) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        showAdByPosition(item.getPosition().getNextPosName(), new IHeroAdsListener() {
                                             @Override
                                             public void onAdsCurrentState(int event) {

                                             }
                                         }, 1, false
                        );
                    }

                }, item.getAdConfig().getDelay() * 1000);
            }
        } catch (Exception e) {
        }
    }

    public static void showAdItem(AdRequest item, IHeroAdsListener listener) {
        showAdItemDirect(item, listener);
    }

    public static HeroAdsGameValue getGameValue() {
        return gameValue;
    }

    /**
     * Each call sends one GET on a new thread. click true sends pv=0&click=1, false sends
     * pv=1&click=0, and rd carries the current time in milliseconds. The host comes from the
     * AD_LOG_HOST property, falling back to the default when unset. Any failure, including a null
     * game value, is only logged.
     */
    public static void reportAdStatus(final String adPlatName, final String adTypeName, final boolean click) {
        try {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(String.format(
                            "http://%s/logstores/ad-record-logstore/track?APIVersion=%s&mediumId=%s&channelId=%s&appVer=%s&sdkVer=%s&adPlat=%s&adType=%s&pv=%d&click=%d&rd=%d",
                            System.getProperty(AD_LOG_HOST, "adlog.example"), "0.6.0",
                            getGameValue().getMediumId(), getGameValue().getMediumChannelId(), DeviceInfo.getAppVersion(getActivity()), "1.0.1", adPlatName, adTypeName, click?0:1, click?1:0, System.currentTimeMillis()));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each time out after 5 seconds; only HTTP 200 is logged as
                    // ok.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.log("reportAdStatus ok");
                    } else {
                        Logger.log("reportAdStatus error");
                    }
                    connection.disconnect();
                } catch (Throwable ignored){
                    Logger.log("reportAdStatus error throwable");
                }
            }
        }).start();
}catch (Throwable ignored){
            Logger.log("reportAdStatus error throwable");
        }
    }
}
