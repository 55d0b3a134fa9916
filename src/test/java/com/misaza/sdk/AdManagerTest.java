/*
 * Checks AdManager's static API against the bundled config asset, with HeroDEMOAds as the only
 * platform and Robolectric supplying the Application, activities, dialogs, main looper and log.
 * AdManager keeps its state in static fields, so startGame resets them and reloads the config
 * before each test, and counts and ready flags start fresh. Outcomes are read from the codes the
 * listener hears and from ShadowLog, where HeroDEMOAds and MobclickAgent write what they are asked
 * to do. Timed tests sleep in real time, and one test serves HTTP on a loopback port to capture
 * the ad-status reports.
 */
package com.misaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.misaza.api.HeroAdsGameValue;
import com.misaza.api.IHeroAdsListener;
import com.misaza.plat.HeroDEMOAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * These ids come back in the ad-status query that the reporting test checks.
     */
    private final HeroAdsGameValue gameValue = new HeroAdsGameValue("medium7", "channel9");
    /**
     * Holds the codes the listener hears, in order; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final IHeroAdsListener listener = new IHeroAdsListener() {
        @Override
        public void onAdsCurrentState(int event) {
            events.add(event);
        }
    };
    private Application app;

    /**
     * The reset must come before init: platforms and readyConditions would otherwise keep entries
     * from earlier tests, and a new AdItemManager restores counts that earlier tests used up.
     */
    @Before
    public void startGame() {
        AdManager.currentActivity = null;
        AdManager.adShowing = false;
        AdManager.paused = false;
        AdManager.platforms.clear();
        AdManager.readyConditions.clear();
        AdManager.config = new ConfigManager();
        AdManager.adManager = new AdItemManager();
        app = RuntimeEnvironment.getApplication();
        AdManager.init(app, gameValue);
        AdManager.initConfig();
    }

    /**
     * Ends each message with a newline, so contains checks can span consecutive lines and split
     * always leaves a trailing piece: n occurrences give n + 1 pieces.
     */
    private static String log() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /**
     * setup runs create, start and resume, so the activity can host dialogs and report
     * isFinishing.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling runs the work the click posted on the main looper, so its effects are in place before
     * the caller asserts.
     */
    private static void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initKeepsTheGameAndLoadsThePositions() {
        assertSame(app, AdManager.application);
        assertSame(gameValue, AdManager.getGameValue());
        // Gives 1.0 only if DeviceInfo holds an Application, since a null context would otherwise
        // end in the empty string.
        assertEquals("1.0", DeviceInfo.getAppVersion(null));
        assertEquals(60, AdManager.getAdManager().getTiming("bannertiming").getInterval());
    }

    @Test
    public void initConfigCreatesEachPlatformByName() {
        // The key demo resolves to HeroDEMOAds by the naming rule of PlatformAd, and the logged
        // appId shows applicationInit read the platforms entry.
        assertTrue(AdManager.getPlatforms().get("demo") instanceof HeroDEMOAds);
        assertTrue(AdManager.isReady("config"));
        assertTrue(log().contains("demo applicationInit appId = demo-app-id"));

        // a key whose adapter class is absent leaves the others registered and initialised
        AdManager.platforms.clear();
        // With the ready flags cleared too, isReady("demo") below can only come from this second
        // initPlatforms run.
        AdManager.readyConditions.clear();
        // The override adds its key after the asset's platforms are read, which works because
        // getPlatformConfigs returns the live map.
        AdManager.config = new ConfigManager() {
            @Override
            public void load(Context context) throws Exception {
                super.load(context);
                getPlatformConfigs().put("absent", "absent-app-id");
            }
        };
        AdManager.initPlatforms();
        assertTrue(AdManager.getPlatforms().get("demo") instanceof HeroDEMOAds);
        assertTrue(AdManager.isReady("demo"));
    }

    @Test
    public void allReadyNeedsConfigPermissionAndEachPlatform() {
        // Config is ready from initConfig, but permission has not been granted yet.
        assertFalse(AdManager.isAllReady());
        AdManager.onPermissionGranted();
        assertTrue(AdManager.isAllReady());
        // A platform put in directly never runs applicationInit, so it stays unready until it is
        // marked by hand.
        AdManager.platforms.put("other", new HeroDEMOAds());
        assertFalse(AdManager.isAllReady());
        AdManager.markReady("other");
        assertTrue(AdManager.isAllReady());
    }

    @Test
    public void mainActivityCreateInitsPlatformsAndStartsTimedAdsAfterAtLeastTwoSeconds() throws Exception {
        AdManager.onMainActivityCreate(activity());
        // created again, as after a rotation: the timed ads still run once
        AdManager.onMainActivityCreate(activity());
        assertTrue(log().contains("demo mainActivityInit"));
        // bannertiming's delay of 1 s is clamped to 2 s
        Thread.sleep(1500);
        // Idling the main looper runs any show posted so far before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log().contains("demo showBanner at bannertiming"));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two pieces mean exactly one showBanner: neither the second create nor the 3 s of waiting
        // repeats it, as the 60 s interval of bannertiming is not yet due.
        assertEquals(2, log().split("demo showBanner at bannertiming").length);
    }

    @Test
    public void splashInitsPlatformsAndSetsTheActivity() {
        Activity splash = activity();
        AdManager.onSplashActivityInit(splash);
        assertTrue(log().contains("demo splashActivityInit"));
        Activity created = activity();
        // Later tests call onSplashCreated first so that dialogs and toasts have an activity.
        AdManager.onSplashCreated(created);
        assertSame(created, AdManager.getCurrentActivity());
    }

    @Test
    public void showAdShowsThroughThePlatformMethodOfItsType() {
        // The demo ad closes at once, so by the time showAd returns the listener has heard 1 and
        // no ad is marked showing.
        AdManager.showAd("fullvideo", 1, listener);
        assertTrue(log().contains("demo showFullScreen at fullvideo"));
        assertEquals(List.of(1), events);
        assertFalse(AdManager.isAdShowing());
    }

    @Test
    public void unknownPositionPlatformOrTypeReportsZero() throws Exception {
        // Each of the three calls fails at a different step and reports 0: an unknown position, a
        // type Video with no platform method, and a known position with no platforms registered.
        AdManager.showAd("nowhere", 1, listener);
        // Borrowed only for its AdPosition, which is paired below with a config whose type has no
        // mapping.
        AdPosition feed = AdManager.getAdManager().getAdRequest("feed", 1, false).getPosition();
        AdManager.showAdItem(new AdRequest(feed, new AdConfig("demo", "Video", 0), 0), listener);
        AdManager.platforms.clear();
        AdManager.showAd("feed", 1, listener);
        assertEquals(List.of(0, 0, 0), events);
        assertFalse(log().contains("demo showFeed"));
    }

    @Test
    public void rewardedVideoAsksFirstAndADeclineReportsOne() {
        // The rewarded ad asks first, and the dialog needs an activity to show in.
        AdManager.onSplashCreated(activity());
        AdManager.showAd("rewardvideo", 0, listener);
        // Nothing is heard until the player answers.
        assertTrue(events.isEmpty());
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining reports 1 without showing the ad.
        assertEquals(List.of(1), events);
        assertFalse(log().contains("demo showReward"));
        AdManager.showAd("rewardvideo", 0, listener);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(log().contains("demo showReward at rewardvideo"));
        assertEquals(List.of(1, 1), events);
    }

    @Test
    public void aBannerFirstHidesEveryPlatformsBanner() {
        AdManager.platforms.put("other", new HeroDEMOAds());
        AdManager.showAd("banner", 1, listener);
        // Both platforms hide their banner before the single show, which goes to the banner
        // position's own platform.
        assertTrue(log().contains("demo hideBanner\ndemo hideBanner\ndemo showBanner at banner"));
    }

    @Test
    public void chainsWhileTheCountLastsAndSchedulesTheNextPosition() throws Exception {
        AdRequest first = AdManager.getAdManager().getAdRequest("inline", 1, false);
        // The asset's inline count must be 2: the request takes one and carries the 1 left.
        assertEquals(1, first.getCount());
        AdManager.showAdIfAvailable(first, listener);
        assertEquals(List.of(1), events);
        // showAdIfAvailable took the last one, so a checked request now finds none.
        assertNull(AdManager.getAdManager().getAdRequest("inline", 1, true));
        AdManager.showAdIfAvailable(first, listener);
        // With the count at 0, the same request shows nothing and reports 0.
        assertEquals(List.of(1, 0), events);
        AdManager.showAdIfAvailable(null, listener);
        assertEquals(List.of(1, 0, 1), events);

        AdRequest reward = AdManager.getAdManager().getAdRequest("rewardvideo", 1, false);
        // showAdItem shows the reward at once, with no activity set and no dialog, unlike showAd.
        AdManager.showAdItem(reward, listener);
        assertTrue(log().contains("demo showReward at rewardvideo"));
        // showEnabledAd takes no listener, so only the log shows that feed was shown.
        AdManager.showEnabledAd(AdManager.getAdManager().getAdRequest("feed", 1, false));
        assertTrue(log().contains("demo showFeed at feed"));
        // inline's delay of 1 s shows its next position, inline, once
        AdManager.scheduleAdItem(first);
        Thread.sleep(1500);
        // Three pieces are two showInterstitial lines: the one from the first showAdIfAvailable
        // and the one scheduled here.
        assertEquals(3, log().split("demo showInterstitial at inline").length);
    }

    @Test
    public void hideAllBannersReachesEachPlatform() {
        AdManager.hideAllBanners();
        assertTrue(log().contains("demo hideBanner"));
    }

    @Test
    public void lifecycleReachesPlatformsAndAnalyticsAndSetsPaused() {
        AdManager.onAppPause(app);
        assertTrue(AdManager.isPaused());
        AdManager.onAppResume(app);
        assertFalse(AdManager.isPaused());
        AdManager.onAppDestroy(app);
        // The log fixes the order: each pause and resume reaches the platform before the analytics
        // agent, and destroy reaches the platform.
        assertTrue(log().contains("demo onPause\nonPause " + app + "\ndemo onResume\nonResume " + app
                + "\ndemo onDestroy"));
    }

    @Test
    public void exitDialogShowsTheExitAdThenFinishesWhateverTheOutcome() {
        Activity game = activity();
        AdManager.onSplashCreated(game);
        AdManager.showExitDialog();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming shows the exit ad at intervalexitgame before the activity finishes.
        assertTrue(log().contains("demo showInterstitial at intervalexitgame"));
        assertTrue(game.isFinishing());

        Activity other = activity();
        AdManager.onSplashCreated(other);
        // With no platforms the exit ad cannot show, yet confirming still finishes the activity.
        AdManager.platforms.clear();
        AdManager.showExitDialog();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void reportAdStatusSendsOneGetForAViewAndOneForAClick() throws Exception {
        final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port on the loopback address; the handler queues each
        // request's method and query and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Setting this system property to host and port points the reports at the local server.
        System.setProperty(AdManager.AD_LOG_HOST, "localhost:" + server.getAddress().getPort());
        try {
            // Only the prefix is compared, since the text after rd= is not checked; appVer 1.0 is
            // the version DeviceInfo reads.
            String sent = "GET APIVersion=0.6.0&mediumId=medium7&channelId=channel9&appVer=1.0&sdkVer=1.0.1"
                    + "&adPlat=demo&adType=Banner";
            AdManager.reportAdStatus("demo", "Banner", false);
            assertTrue(queries.poll(10, TimeUnit.SECONDS).startsWith(sent + "&pv=1&click=0&rd="));
            AdManager.reportAdStatus("demo", "Banner", true);
            assertTrue(queries.poll(10, TimeUnit.SECONDS).startsWith(sent + "&pv=0&click=1&rd="));
            // No third request arrives within a second, so each call sends exactly one GET.
            assertNull(queries.poll(1, TimeUnit.SECONDS));
        } finally {
            // Cleared and stopped even when an assertion fails, so later tests never report to a
            // closed port.
            System.clearProperty(AdManager.AD_LOG_HOST);
            server.stop(0);
        }
    }

    @Test
    public void logEventGoesToTheAnalyticsAgent() {
        AdManager.logEvent("level_up");
        // MobclickAgent.onEvent writes the event id to the log, which is how the test sees it.
        assertTrue(log().contains("onEvent level_up"));
    }

    @Test
    public void showToastShowsTheMessage() {
        AdManager.onSplashCreated(activity());
        AdManager.showToast("hello");
        // The toast is read back through Robolectric's ShadowToast.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
