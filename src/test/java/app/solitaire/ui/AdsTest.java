/*
 * Tests the app's ads, consent and analytics under Robolectric. Each test starts the app through
 * AppDriver, drives it with showScreen commands and looper waits, then checks the banner host, the
 * order its units are tried in, consent gating, removal after a purchase, interstitial event
 * forwarding, banner sizing and analytics. Analytics is observed as exact message strings logged
 * under the FirebaseAnalytics tag. Remote config defaults are set before a new game is dealt so
 * the board's banner sees them. The remove-ads purchase flag is process-wide, so every test resets
 * it afterwards.
 */
package app.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import adapter.AdHolder;

import androidx.fragment.app.Fragment;

import app.ads.AdListenerAdapter;
import app.game.MenuFragment;
import app.game.SolitaireBoardView;

import billing.StoreBilling;

import com.cyvanor.solitaire.AppDriver;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.RateUsFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * At xhdpi (density 2) the 360dp width is 720 px, which the banner size checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {
    /**
     * Set by start; a test may close it and call start again to get a new activity.
     */
    private AppDriver app;

    @After
    public void close() {
        // Null when a test failed before calling start.
        if (app != null) app.close();
        // The purchase flag outlives the activity, so left true it would strip ads from later
        // tests.
        StoreBilling.setPurchased(AdManager.REMOVE_ADS, false);
    }

    private void start() {
        // Clears the global request configuration so the test-device assertion sees only what the
        // app sets while starting.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        app = new AppDriver();
        // A startup dialog, when shown, is dismissed through its OK button so that later clicks
        // reach the board.
        if (app.topDialog() != null) app.click("buttonOkText");
    }

    private void startBoard() {
        start();
        newGame("draw_one_btn");
    }

    private void newGame(String drawButton) {
        // Opens the new-game dialog and picks a draw mode by button id; the waits let the dialog
        // and then the dealt board settle.
        app.activity.showScreen(Command.DIALOG_ASK_NEW_GAME);
        app.waitMs(200);
        app.click(drawButton);
        app.waitMs(300);
    }

    private List<String> analytics() {
        List<String> lines = new ArrayList<>();
        // Returns every message logged under this tag, in order, since the last ShadowLog.clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) lines.add(item.msg);
        return lines;
    }

    /** The SDK's own ad view inside the banner host's current unit. */
    private View unitView(BannerAdView banner) {
        // Child 0 of the host is the current unit and its child 0 is the SDK view; this throws
        // before any unit exists.
        return ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void startSetsConfigGrantsConsentAndShowsTheBannerBesideTheBoard() {
        startBoard();
        assertTrue(app.activity.viewManager.currentScreen instanceof SolitaireBoardView);
        assertEquals(3, app.activity.getRemoteConfig().getLong("gamesToAskRating"));
        // consent not required here: analytics consent granted, age signal read (no store: verified), SDKs started
        assertTrue(analytics().toString(), analytics().containsAll(List.of("consent given true", "age verified true")));
        // Exactly one test device id is expected in the global request configuration, set by the
        // app while starting.
        assertEquals(List.of("3C083CB26E682B49265AA546FE471457"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        BannerAdView banner = app.activity.fragmentRouter.adView;
        ViewGroup holder = app.activity.findViewById(R.id.fragment_holder);
        // Index 1 places the banner after the board inside fragment_holder.
        assertSame(banner, holder.getChildAt(1));
        assertTrue(unitView(banner) instanceof AdView);
        // 360 is the dp width from the qualifiers.
        assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app.activity, 360), banner.getAdSize());
        app.activity.showScreen(Command.HIDE_AD);
        app.waitMs(50);
        // HIDE_AD detaches the host from its parent rather than only hiding it.
        assertNull(banner.getParent());
    }

    /**
     * Tests call this before newGame so the banner built for the board reads these values; ids is
     * a comma-separated list of units tried in order.
     */
    private void config(long adTimeout, String ids) {
        Map<String, Object> values = new HashMap<>();
        values.put("adTimeout", adTimeout);
        values.put("adBannerIDs", ids);
        values.put("adBannerReuse", true);
        values.put("adBannerAccelerated", true);
        app.activity.getRemoteConfig().setDefaultsAsync(values);
    }

    /** As the ad network would report the unit's next request failing. */
    private void fail(BannerAdView banner) {
        ((AdView) unitView(banner)).getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill", "com.google.android.gms.ads", null, null));
        // Lets the host's reaction, run on the main looper, finish before the unit id is read.
        app.waitMs(50);
    }

    private void idleSeconds(int s) {
        // Moves the main looper's clock forward, running delayed callbacks such as refresh and
        // retry timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private String unitId(BannerAdView banner) {
        return ((AdView) unitView(banner)).getAdUnitId();
    }

    @Test
    public void unitsAreTriedInOrderAnRMUnitIsYandexAndTimeoutZeroNeverRefreshes() {
        start();
        config(0, "ca-app-pub-1/1,ca-app-pub-2/2,R-M-3");
        newGame("draw_one_btn");
        BannerAdView banner = app.activity.fragmentRouter.adView;
        assertEquals("ca-app-pub-1/1", unitId(banner));
        fail(banner);
        assertEquals("ca-app-pub-2/2", unitId(banner));
        idleSeconds(120);
        assertEquals("ca-app-pub-2/2", unitId(banner));
        fail(banner);
        assertTrue(unitView(banner) instanceof com.yandex.mobile.ads.banner.BannerAdView);
        // Asked again inside its refresh interval after a load, a Yandex unit sends no new request.
        BannerAdContainer yandex = new BannerAdContainer(app.activity, 60);
        yandex.setAdUnitId("R-M-3");
        yandex.setAdSize(app.activity, banner.getAdSize());
        yandex.setAdListener(new com.google.android.gms.ads.AdListener() {});
        yandex.loadAd(null);
        app.waitMs(50);
        yandex.loadAd(null);
        assertFalse(yandex.isLoaded());
    }

    @Test
    public void refreshesEveryAdTimeoutAndRetriesFromTheFirstUnitAfter30s() {
        start();
        config(5, "ca-app-pub-1/1,ca-app-pub-2/2");
        newGame("draw_one_btn");
        BannerAdView banner = app.activity.fragmentRouter.adView;
        fail(banner);
        idleSeconds(4);
        assertEquals("ca-app-pub-2/2", unitId(banner));
        idleSeconds(2);
        assertEquals("ca-app-pub-1/1", unitId(banner));
        fail(banner);
        fail(banner);
        assertEquals("ca-app-pub-2/2", unitId(banner));
        idleSeconds(29);
        assertEquals("ca-app-pub-2/2", unitId(banner));
        idleSeconds(2);
        assertEquals("ca-app-pub-1/1", unitId(banner));
    }

    /** A device where consent was obtained. */
    private static final class Obtained implements ConsentInformation {
        ConsentInformation.PrivacyOptionsRequirementStatus privacy = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

        public void requestConsentInfoUpdate(android.app.Activity a, ConsentRequestParameters p,
                OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener failed) {
        }

        public int getConsentStatus() {
            return ConsentStatus.OBTAINED;
        }

        public boolean isConsentFormAvailable() {
            return true;
        }

        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacy;
        }

        public boolean canRequestAds() {
            return true;
        }
    }

    @Test
    public void bannerWaitsForConsentAndAnalyticsConsentFollowsThePublisherString() {
        start();
        // A fresh controller is installed on the activity so the banner built next consults it.
        AdController gate = new AdController(app.activity);
        app.activity.adController = gate;
        BannerAdView banner = new BannerAdView(app.activity);
        banner.setAdSize(AdSize.BANNER);
        banner.loadConfig();
        // No unit exists until the consent result runs on the looper; after the wait there is
        // exactly one.
        assertEquals(0, banner.getChildCount());
        app.waitMs(50);
        assertEquals(1, banner.getChildCount());

        // The default shared preferences file, package name plus "_preferences", where the
        // publisher consent string is read.
        SharedPreferences prefs = app.activity.getSharedPreferences(app.activity.getPackageName() + "_preferences", 0);
        // The analytics consent line is expected true only for the value ending in 111.
        for (String publisher : new String[] {"0000000111", "0000000101"}) {
            prefs.edit().putString("IABTCF_PublisherConsent", publisher).commit();
            ShadowLog.clear();
            gate.requestConsentInfo();
            // Assigned after the request call but before the looper runs, so the queued follow-up
            // reads this object.
            gate.consent = new Obtained();
            app.waitMs(50);
            assertTrue(analytics().toString(), analytics().contains("consent given " + publisher.endsWith("111")));
        }
        // privacy options required: the settings screen offers the form
        assertTrue(gate.isConsentRequired());
    }

    @Test
    public void purchaseKeepsBannerAndConsentOff() {
        StoreBilling.setPurchased(AdManager.REMOVE_ADS, true);
        startBoard();
        // With the purchase in place, no consent object and no banner are ever created.
        assertNull(app.activity.adController.consent);
        assertNull(app.activity.fragmentRouter.adView);
        // Closing lets the next start build a new activity with the purchase off.
        app.close();

        StoreBilling.setPurchased(AdManager.REMOVE_ADS, false);
        start();
        app.activity.showScreen(Command.GAME);
        app.waitMs(300);
        BannerAdView banner = app.activity.fragmentRouter.adView;
        assertNotNull(banner.getParent());
        // bought while away: on return the banner goes
        StoreBilling.setPurchased(AdManager.REMOVE_ADS, true);
        // Pause then resume makes the app read the purchase flag again, which detaches the banner.
        app.controller.pause().resume();
        app.waitMs(100);
        assertNull(banner.getParent());
    }

    @Test
    public void menuPreloadsAnAdOnEveryHundredthDrawThreeGame() throws Exception {
        start();
        newGame("draw_three_btn");
        // Setting 100 games played makes the game-over flow take the hundredth-game branch.
        app.activity.cardDealer.levelStats.gamesPlayed = 100;
        app.activity.showScreen(Command.DIALOG_GAME_OVER);
        app.waitMs(200);
        Fragment menu = app.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MenuFragment).findFirst().get();
        // pendingAd is private, so it is read by reflection.
        Field pendingAd = MenuFragment.class.getDeclaredField("pendingAd");
        pendingAd.setAccessible(true);
        assertNotNull(pendingAd.get(menu));
    }

    @Test
    public void adListenerAdapterForwardsEachInterstitialEvent() {
        List<String> calls = new ArrayList<>();
        // The callback records each call, so the final list checks both the mapping and its order.
        AdListenerAdapter adapter = new AdListenerAdapter(new MediationInterstitialAdCallback() {
            public void onAdFailedToShow(com.google.android.gms.ads.AdError e) {
                calls.add("failed " + e.getCode() + " " + e.getMessage());
            }

            public void reportAdClicked() {
                calls.add("clicked");
            }

            public void reportAdImpression() {
                calls.add("impression");
            }

            public void onAdOpened() {
                calls.add("opened");
            }

            public void onAdClosed() {
                calls.add("closed");
            }
        }, new AdHolder());
        // Expected mapping: shown to opened, impression, clicked, failure to failed with code and
        // message, dismissed to closed.
        adapter.onAdShown();
        adapter.onAdImpression(null);
        adapter.onAdClicked();
        adapter.onAdFailedToShow(new com.yandex.mobile.ads.common.AdError("expired"));
        adapter.onAdDismissed();
        // A Yandex error built from a description alone arrives with code 0.
        assertEquals(List.of("opened", "impression", "clicked", "failed 0 expired", "closed"), calls);
    }

    @Test
    public void bannerSizeIsTheWidestThatFits() {
        start();
        MainController router = app.activity.fragmentRouter;
        // 720 px = 360 dp: adaptive 360 x 56; 1500 px: adaptive 750 wide, at most 90 high
        assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app.activity, 360), router.chooseAdSize(720));
        // chooseAdSize takes pixels: 1500 px is 750 dp wide, and the height is capped at 90.
        assertEquals(750, router.chooseAdSize(1500).getWidth());
        assertEquals(90, router.chooseAdSize(1500).getHeight());
    }

    @Test
    public void gameEventsAndUserPropertiesReachAnalytics() {
        startBoard();
        // The level logged is the games-played count at the time the board was dealt.
        int level = app.activity.cardDealer.levelStats.gamesPlayed;
        assertTrue(analytics().contains("event level_start Bundle[{level=" + level + "}]"));
        // Ending the unwon game logs level_end with won=no and moves=0, then starts level+1.
        app.activity.cardDealer.startLevel(true);
        String end = analytics().stream().filter(l -> l.startsWith("event level_end")).findFirst().get();
        assertTrue(end, end.contains("won=no") && end.contains("level=" + level) && end.contains("moves=0"));
        // Draw-one games log the rules user property as "1 card".
        assertTrue(analytics().contains("user property rules=1 card"));
        assertTrue(analytics().contains("event level_start Bundle[{level=" + (level + 1) + "}]"));
        app.activity.fragmentRouter.showDialog(new RateUsFragment(false));
        app.waitMs(100);
        // Declining the rating dialog logs feedback_screen with result=declined.
        app.click("buttonDeclineText");
        String feedback = analytics().stream().filter(l -> l.startsWith("event feedback_screen")).findFirst().get();
        assertTrue(feedback, feedback.contains("result=declined"));
    }

    @Test
    public void ageSignalFromTheStoreIsReported() {
        start();
        // Installs a store package with the provider version metadata, a location setting value
        // and an age provider at its authority, so the consent step finds an age signal.
        ApplicationInfo store = new ApplicationInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        store.metaData = new Bundle();
        store.metaData.putFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", 1.0f);
        PackageInfo info = new PackageInfo();
        info.packageName = store.packageName;
        info.applicationInfo = store;
        shadowOf(app.activity.getPackageManager()).installPackage(info);
        Settings.Secure.putString(app.activity.getContentResolver(), "gs_location_state", "TX");
        Robolectric.setupContentProvider(AgeProvider.class, "com.sec.android.app.samsungapps.provider.ASAA");
        ShadowLog.clear();
        app.activity.dialogManager.onConsentGranted();
        // Against the first test's "age verified true" with no store, an answer of at most 13
        // gives false.
        assertEquals(List.of("consent given true", "age verified false"), analytics());
    }

    /** The store's age signal provider, answering age at most 13. */
    public static final class AgeProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putInt("result_code", 0);
            result.putString("ageUpper", "13");
            return "getAgeSignalResult".equals(method) ? result : null;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
