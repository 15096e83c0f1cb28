package com.dorrimex.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.dorrimex.ad.config.AdConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.synevik.mig.AppActivity;
import com.synevik.mig.Apps;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Video, interstitial, banner, native, float and box ads through MOM, AdManager and
 * XiaomiAdapter on the Mimo stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Callback ids handed to MOM. The bridge logs each call as "id json".
     */
    private static final int START = 1, FINISH = 2, CLICK = 3;

    private XiaomiAdapter adapter;
    private AppActivity activity;
    private Apps.Bridge bridge;

    @Before
    public void start() throws Exception {
        // These switches are static and outlive a test, so each test starts them at false.
        NativeAd.failLoads = false;
        InterstitialAd.failLoads = false;
        RewardVideoAd.failLoads = false;
        RewardVideoAd.failShows = false;
        // The managers are singletons: each test gets a fresh AdManager with a fresh adapter, as
        // the adapter's static block gives the first one.
        AppActivity.loadAll();
        // Clearing _ins makes the next ins() build a new AdManager.
        Field ins = AdManager.class.getDeclaredField("_ins");
        ins.setAccessible(true);
        ins.set(null, null);
        adapter = new XiaomiAdapter();
        AdManager.ins().addAdapter(adapter);
        // Saved before startApp so that init reads it. removeAdsReachesTheAdapterAtInit checks the
        // result.
        MOMUtil.saveDataforKey(org.robolectric.RuntimeEnvironment.getApplication(), "AD_REMOVE", "true");
        activity = Apps.startApp();
        bridge = Apps.bridge();
    }

    /** Lets real time pass for the ads' timers and Picasso, and runs the main looper. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 1200 rounds: 24 s of real time and 120 s of looper time, enough for the 15 s
        // refresh.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(activity).events) {
            names.add(e.name);
        }
        return names;
    }

    private boolean called(int cb) {
        // Matches only calls that carried an empty JSON object.
        return bridge.calls.contains(cb + " {}");
    }

    /** The ad card drawn over the content whose text names this slot, or null. */
    private ViewGroup card(String slotKey) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Hidden children are skipped, so a card set to GONE counts as absent.
            if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup) {
                for (TextView t : Apps.texts(child, TextView.class)) {
                    if (t.getText().toString().contains(slotKey)) {
                        return (ViewGroup) child;
                    }
                }
            }
        }
        return null;
    }

    private static View fullScreenAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static ImageView closeButton(ViewGroup card) {
        for (View v : Apps.views(card)) {
            // The first clickable ImageView in the card is taken as its close button.
            if (v instanceof ImageView && v.isClickable()) {
                return (ImageView) v;
            }
        }
        return null;
    }

    @Test
    public void removeAdsReachesTheAdapterAtInit() {
        assertTrue(adapter.isRemoveAds);
        assertEquals("2882303761500000000", adapter.mConfigValue.appId);
    }

    @Test
    public void videoReportsStartClickAndFinish() throws Exception {
        assertTrue(MOM.ins().isVideoAdsReady("reward"));
        MOM.ins().showVideoAds("reward", START, FINISH, CLICK);
        Apps.idle();
        View ad = fullScreenAd();
        assertNotNull(Apps.text(ad, TextView.class, "Reward video d0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5"));
        assertTrue(called(START));

        Apps.text(ad, Button.class, "Close").getParent();
        ((View) Apps.text(ad, Button.class, "Close").getParent()).performClick();
        assertTrue(called(CLICK));
        Apps.text(ad, Button.class, "Close").performClick();
        // FINISH carries Status true when the video is closed after showing.
        assertEquals(new JSONObject().put("Status", true).toString(), bridge.callback(FINISH).toString());
        assertTrue(fullScreenAd() == null);
        assertTrue(events().containsAll(List.of("video_show", "video_tap", "video_close")));
    }

    @Test
    public void failedVideoLoadOrShowEndsTheRequest() throws Exception {
        RewardVideoAd.failLoads = true;
        MOM.ins().showVideoAds("reward", START, FINISH, CLICK);
        Apps.idle();
        // A failed load or show ends the request with FINISH and never sends START.
        assertTrue(called(FINISH) && !called(START));

        bridge.calls.clear();
        RewardVideoAd.failLoads = false;
        RewardVideoAd.failShows = true;
        MOM.ins().showVideoAds("reward", START, FINISH, CLICK);
        Apps.idle();
        assertTrue(called(FINISH) && !called(START));
    }

    @Test
    public void aMissingAdKeyLeavesOnlyThatSlotUnset() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("mi.ad.native");
        // Runs setup again so that a new adapter reads the changed meta-data.
        start();
        assertEquals("2882303761500000000", adapter.mConfigValue.appId);
        assertEquals("b0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5", adapter.mConfigValue.bannerKey);
        assertEquals("", adapter.mConfigValue.nativeKey);
    }

    @Test
    public void interstitialFollowsTheDefaultPacing() throws Exception {
        assertTrue(MOM.ins().isInterAdsReady("level_end"));
        // An unknown placement takes the default rule: one show per two calls.
        MOM.ins().showInterAds("level_end", START, FINISH, CLICK);
        Apps.idle();
        // The first call of the pair shows nothing and sends no callbacks.
        assertTrue(bridge.calls.isEmpty());
        MOM.ins().showInterAds("level_end", START, FINISH, CLICK);
        Apps.idle();
        View ad = fullScreenAd();
        assertNotNull(Apps.text(ad, TextView.class, "Interstitial ad c0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5"));
        ((View) Apps.text(ad, Button.class, "Close").getParent()).performClick();
        Apps.text(ad, Button.class, "Close").performClick();
        assertTrue(called(START) && called(CLICK) && called(FINISH));
        assertTrue(events().containsAll(List.of("interstitial_show", "interstitial_tap", "interstitial_close")));

        // "splash" in any case reports under the splash names.
        bridge.calls.clear();
        // The case differs from "splash", yet the events use the splash names. Two calls again,
        // under the default pacing.
        MOM.ins().showInterAds("Splash", START, FINISH, CLICK);
        MOM.ins().showInterAds("Splash", START, FINISH, CLICK);
        Apps.idle();
        Apps.text(fullScreenAd(), Button.class, "Close").performClick();
        assertTrue(events().containsAll(List.of("splash_show", "splash_close")));
    }

    private int shows(String placement, int calls) {
        bridge.calls.clear();
        for (int i = 0; i < calls; i++) {
            MOM.ins().showInterAds(placement, START, FINISH, CLICK);
            Apps.idle();
        }
        int n = 0;
        for (String call : bridge.calls) {
            if (call.startsWith(START + " ")) n++;
        }
        return n;
    }

    @Test
    public void interstitialPacingRules() throws Exception {
        JSONObject params = AdConfig.getIns().interParams;
        // Type 1 with Param 3 shows on every third call, so 6 calls give 2 shows.
        params.put("every_third", new JSONObject("{\"Type\":1,\"Param\":3}"));
        // Type 2 with Param 100 shows on all 4 calls. With Param -1 it shows on none.
        params.put("always", new JSONObject("{\"Type\":2,\"Param\":100}"));
        params.put("never", new JSONObject("{\"Type\":2,\"Param\":-1}"));
        // With no Type, all 3 calls show.
        params.put("no_type", new JSONObject("{\"Param\":5}"));
        assertEquals(2, shows("every_third", 6));
        assertEquals(4, shows("always", 4));
        assertEquals(0, shows("never", 4));
        assertEquals(3, shows("no_type", 3));
        // Each placement keeps its own count.
        assertEquals(0, shows("every_third", 2));
        // "default" shows once in two calls, the same rule an unknown name gets.
        assertEquals(1, shows("default", 2));
    }

    @Test
    public void failedInterstitialShowsANativeAdInstead() throws Exception {
        // With interstitial loads failing, the showing call draws a native card over the content
        // instead of a dialog.
        InterstitialAd.failLoads = true;
        MOM.ins().showInterAds("level_end", START, FINISH, CLICK);
        MOM.ins().showInterAds("level_end", START, FINISH, CLICK);
        Apps.idle();
        assertTrue(fullScreenAd() == null);
        ViewGroup card = card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        assertNotNull(card);
        assertTrue(called(START));
        card.performClick();
        // The card's own close button ends it with FINISH.
        closeButton(card).performClick();
        assertTrue(called(CLICK) && called(FINISH));
        assertTrue(events().containsAll(List.of("interstitial_show", "interstitial_tap", "interstitial_close")));
    }

    @Test
    public void bannerIsDrawnTappedClosedAndHidden() throws Exception {
        MOM.ins().showBannerAds("main", START, FINISH, CLICK);
        waitFor(() -> called(START));
        ViewGroup banner = card("b0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        assertNotNull(Apps.text(banner, TextView.class, "Open"));
        ImageView image = (ImageView) banner.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(closeButton(banner).getDrawable());
        assertTrue(events().contains("banner_show"));

        banner.performClick();
        assertTrue(called(CLICK) && events().contains("banner_tap"));
        // Hiding a showing banner sends FINISH and removes its card.
        MOM.ins().hideBannerAds();
        assertTrue(called(FINISH) && events().contains("banner_close"));
        assertTrue(card("b0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5") == null);

        // Shown again, its close button hides it, and for 30 s a new request shows nothing.
        bridge.calls.clear();
        MOM.ins().showBannerAds("main", START, FINISH, CLICK);
        waitFor(() -> called(START));
        banner = card("b0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        // The close button only hides the banner. It stays in the layout as GONE, and a later
        // hideBannerAds sends no FINISH.
        closeButton(banner).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        MOM.ins().hideBannerAds();
        assertFalse(called(FINISH));
        bridge.calls.clear();
        MOM.ins().showBannerAds("main", START, FINISH, CLICK);
        // 1.5 s is well inside the 30 s pause, so no START is expected.
        Thread.sleep(1500);
        Apps.idle();
        assertFalse(called(START));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void failedBannerLoadRetries() throws Exception {
        NativeAd.failLoads = true;
        MOM.ins().showBannerAds("main", START, FINISH, CLICK);
        Thread.sleep(1500);
        Apps.idle();
        assertFalse(called(START));
        // The refresh timer loads again 15 s later.
        NativeAd.failLoads = false;
        // waitFor allows up to 120 s of looper time, past the 15 s retry.
        waitFor(() -> called(START));
        assertNotNull(card("b0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5"));
    }

    @Test
    public void destroyStopsTheBannerAndBoxRefresh() throws Exception {
        MOM.ins().showBannerAds("main", START, FINISH, CLICK);
        MOM.ins().showBoxAds("home", "0|0.9|1|0.1", START, FINISH, CLICK);
        waitFor(() -> bridge.calls.stream().filter(c -> c.startsWith(START + " ")).count() == 2);
        // After destroy, neither the banner refresh nor the box refresh may fire.
        Apps.controller.pause().stop().destroy();
        bridge.calls.clear();
        // Shown ads reload and show again 15 s after their show, unless the refresh has stopped.
        for (int i = 0; i < 850; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(called(START));
    }

    @Test
    public void nativeFloatAndBoxCards() throws Exception {
        // This position string uses commas where the float and box calls use dots.
        MOM.ins().showNativeAds("pause", "0,1|0,2|0,5|0,3", START, FINISH, CLICK);
        waitFor(() -> called(START));
        ViewGroup card = card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        card.performClick();
        closeButton(card).performClick();
        assertTrue(called(CLICK) && called(FINISH));
        assertTrue(card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5") == null);
        assertTrue(events().containsAll(List.of("native_show", "native_tap", "native_close")));

        bridge.calls.clear();
        MOM.ins().showFloatAds("home", "0|0.8|1|0.2", START, FINISH, CLICK);
        waitFor(() -> called(START));
        assertNotNull(card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5"));
        MOM.ins().hideFloatAds();
        assertTrue(called(FINISH) && events().containsAll(List.of("float_show", "float_close")));

        bridge.calls.clear();
        MOM.ins().showBoxAds("home", "0|0.9|1|0.1", START, FINISH, CLICK);
        waitFor(() -> called(START));
        ViewGroup box = card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        // The box card is drawn at 35% opacity.
        assertEquals(0.35f, box.getAlpha(), 0);
        box.performClick();
        MOM.ins().hideBoxAds();
        assertTrue(called(CLICK) && called(FINISH));
        assertTrue(events().containsAll(List.of("box_show", "box_tap", "box_close")));
    }

    @Test
    public void failedNativeLoadEndsTheRequest() throws Exception {
        NativeAd.failLoads = true;
        MOM.ins().showNativeAds("pause", "0|0|1|1", START, FINISH, CLICK);
        // A failed native load sends FINISH only and adds no card.
        waitFor(() -> called(FINISH));
        assertFalse(called(START));
        assertTrue(card("e0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5") == null);
    }
}
