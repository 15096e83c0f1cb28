package com.dorrimex;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.dorrimex.sns.SNSManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared bridge between Unity and native services. Public entry points hop to the UI thread, and
 * subclasses override the do methods.
 */
public class MOMBase {
    /**
     * Lazily created with no locking, so the first call should come from a single thread.
     */
    private static MOM _ins = null;

    private Handler mHandler;
    private MOMBridge mBridge;

    public MOMBase() {

    }

    /**
     * Always returns a MOM, so subclass overrides apply even when reached through this base.
     */
    public static MOM ins() {
        if (_ins == null) {
            _ins = new MOM();
        }
        return _ins;
    }

    public void setCallback(MOMBridge cb) {
        // The Handler binds to the calling thread's looper, and every later callback and event is
        // delivered on that thread.
        mHandler = new Handler();
        mBridge = cb;
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////操作方法组///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public String getChannelName() {
        // Falls back to "0" when CHANNEL_NAME metadata is missing or unreadable.
        String appName = "0";
        try {
            ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(
                    UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            appName = appInfo.metaData.get("CHANNEL_NAME").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public JSONObject getConfig() {
        return new JSONObject();
    }

    protected void doCallback(final int cb, final JSONObject json) {
        // Before setCallback there is no bridge, and callbacks and events are silently dropped.
        if (mBridge != null) {
            // Delivers inline on the handler thread and posts otherwise, so the bridge always runs
            // on the thread that called setCallback.
            if (Thread.currentThread() == mHandler.getLooper().getThread()) {
                // A null payload goes out as an empty string, never "null".
                mBridge.onCallback(cb, json != null ? json.toString() : "");
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBridge.onCallback(cb, json != null ? json.toString() : "");
                    }
                });
            }
        }
    }

    /**
     * Same threading rule as doCallback, but keyed by event name rather than a callback id.
     */
    protected void doEvent(final String event, final JSONObject json) {
        if (mBridge != null) {
            if (Thread.currentThread() == mHandler.getLooper().getThread()) {
                mBridge.onEvent(event, json != null ? json.toString() : "");
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBridge.onEvent(event, json != null ? json.toString() : "");
                    }
                });
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////系统方法///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void init(final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInit(cb);
            }
        });
    }

    public void exit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doExit();
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////应用内购方法组//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void purchases(final String str, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPurchases(str, cb);
            }
        });
    }


    public void consumable(final String str, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doConsumable(str, cb);
            }
        });
    }

    public void queryPurchases(final String str, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doQueryPurchases(str, cb);
            }
        });
    }

    public void checkSubscription(final String str, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCheckSubscription(str, cb);
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////统计方法///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void reportEvent(final String event, final String data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects a JSON object in data; a parse failure is printed and the event is
                    // dropped.
                    JSONObject json = new JSONObject(data);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    String k;
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        k = iter.next();
                        params.put(k, json.get(k));
                    }
                    doReportEvent(event, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////其他/////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void review() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReview();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////广告方法组///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void initAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInitAds();
            }
        });
    }

    public void updateAdsConfig(final String info) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdateAdsConfig(info);
            }
        });
    }

    /**
     * The placement is ignored; readiness is global across placements.
     */
    public boolean isVideoAdsReady(String placement) {
        return AdManager.ins().isVideoReady();
    }

    public void showVideoAds(final String placement, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowVideoAds(placement, start, finish, click);
            }
        });
    }

    public boolean isInterAdsReady(String placement) {
        return AdManager.ins().isInterReady();
    }

    public void showInterAds(final String placement, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowInterAds(placement, start, finish, click);
            }
        });
    }

    public void showBannerAds(final String placement, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowBannerAds(placement, start, finish, click);
            }
        });
    }

    public void hideBannerAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideBannerAds();
            }
        });
    }

    public void showNativeAds(final String placement, final String pos, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pos is "x|y|w|h" as fractions of the window, and commas become dots so decimal
                // commas parse. For example, "0,1|0,2|0,5|0,3" on a 1000x2000 window gives a
                // 500x600 box at (100,400).
                String[] rects = pos.replace(",", ".").split("\\|");
                float x = Float.parseFloat(rects[0]);
                float y = Float.parseFloat(rects[1]);
                float w = Float.parseFloat(rects[2]);
                float h = Float.parseFloat(rects[3]);
                // Read at call time, so the window must already be laid out or the size is 0.
                float sw = UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
                float sh = UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();

                FrameLayout adv = new FrameLayout(UnityPlayer.currentActivity);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (w * sw), (int) (h * sh));
                // A new container is added on every call, and these shown lines never remove it.
                UnityPlayer.currentActivity.addContentView(adv, frameParams);
                adv.setX(x * sw);
                adv.setY(y * sh);
                // Starts hidden; the ad code is left to show it.
                adv.setVisibility(View.GONE);

                doShowNativeAds(placement, adv, start, finish, click);
            }
        });
    }

    public void hideNativeAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideNativeAds();
            }
        });
    }

    public void showFloatAds(final String placement, final String pos, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same "x|y|w|h" window-fraction layout as native ads.
                String[] rects = pos.replace(",", ".").split("\\|");
                float x = Float.parseFloat(rects[0]);
                float y = Float.parseFloat(rects[1]);
                float w = Float.parseFloat(rects[2]);
                float h = Float.parseFloat(rects[3]);
                float sw = UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
                float sh = UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();

                FrameLayout adv = new FrameLayout(UnityPlayer.currentActivity);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (w * sw), (int) (h * sh));
                UnityPlayer.currentActivity.addContentView(adv, frameParams);
                adv.setX(x * sw);
                adv.setY(y * sh);
                adv.setVisibility(View.GONE);

                doShowFloatAds(placement, adv, start, finish, click);
            }
        });
    }

    public void hideFloatAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideFloatAds();
            }
        });
    }

    public void showBoxAds(final String placement, final String pos, final int start, final int finish, final int click) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same "x|y|w|h" window-fraction layout as native ads.
                String[] rects = pos.replace(",", ".").split("\\|");
                float x = Float.parseFloat(rects[0]);
                float y = Float.parseFloat(rects[1]);
                float w = Float.parseFloat(rects[2]);
                float h = Float.parseFloat(rects[3]);
                float sw = UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
                float sh = UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();

                FrameLayout adv = new FrameLayout(UnityPlayer.currentActivity);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (w * sw), (int) (h * sh));
                UnityPlayer.currentActivity.addContentView(adv, frameParams);
                adv.setX(x * sw);
                adv.setY(y * sh);
                adv.setVisibility(View.GONE);

                doShowBoxAds(placement, adv, start, finish, click);
            }
        });
    }

    public void hideBoxAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideBoxAds();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////排行榜方法组///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void initLeaderboard() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInitLeaderboard();
            }
        });
    }

    public void showLeaderboard(final String leaderboardID) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowLeaderboard(leaderboardID);
            }
        });
    }

    public void reportLeaderboard(final String leaderboardID, final String score) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReportLeaderboard(leaderboardID, score);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////震动方法组///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    @SuppressLint("WrongConstant")
    public void vibrator(final int ms, final int amp) {
        Vibrator service = (Vibrator) UnityPlayer.currentActivity.getSystemService(Service.VIBRATOR_SERVICE);
        if (service != null) {
            // One-shot effects with amplitude exist only above API 25; older devices get the
            // duration-only call and amp is ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                service.vibrate(VibrationEffect.createOneShot(ms, amp));
            } else {
                service.vibrate(ms);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////提醒方法组///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void localNotification(final String title, final String text, final long dt, final boolean repat) {
        MOMNotification.SendNotification(title, text, dt, repat);
    }

    public void cleanNotification() {
        MOMNotification.ClearNotification();
    }


    public void updatePrice(final String data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdatePrice(data);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////实际操作方法///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public String getMarketURL() {
        return "market://details?id=" + UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Also used by subclass inits that replace doInit but still need SNS, config and remote config
     * fetch.
     */
    public void doInitBase() {
        SNSManager.ins().initSNS(UnityPlayer.currentActivity);
        ConfigManager.ins().initConfig(UnityPlayer.currentActivity);
        ConfigManager.ins().fetch(new ConfigManager.ConfigCallBack() {
            @Override
            public void onComplete(JSONObject data) {
                // A fetch result reaches Unity as the "Config.Update" event; a failure is silent.
                doEvent("Config.Update", data);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public void doInit(int cb) {
        doInitBase();
        JSONObject ret = null;
        try {
            // If the put fails, ret stays null and the callback sends an empty string.
            ret = new JSONObject().put("Config", getConfig());
        } catch (JSONException e) {
        }
        doCallback(cb, ret);
    }

    public void doPurchases(String str, int cb) {
        // The default purchase flow answers at once with an empty payload, so callers never hang.
        doCallback(cb, null);
    }

    public void doExit() {
    }

    public void doConsumable(String str, int cb) {
        doCallback(cb, null);
    }

    public void doQueryPurchases(String str, int cb) {
        doCallback(cb, null);
    }

    public void doCheckSubscription(String str, int cb) {
        doCallback(cb, null);
    }

    public void doReportEvent(String event, HashMap<String, Object> data) {
        AnalyticsManager.ins().reportEvent(event, data);
    }

    public void doReview() {
        Uri uri = Uri.parse(getMarketURL());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the intent may start outside the current task; if no market app exists,
        // the request is dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////广告实际操作方法//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public void doInitAds() {
        AdManager.ins().initAd(UnityPlayer.currentActivity, "AdAppKey");
    }

    public void doUpdateAdsConfig(final String data) {
        try {
            JSONObject json = new JSONObject(data);
            boolean bRemoveAD = json.getBoolean("IsRemoveAds");
            // Stored as the string "true" or "false"; a missing IsRemoveAds key throws
            // JSONException and leaves the stored value unchanged.
            MOMUtil.saveDataforKey(UnityPlayer.currentActivity, "AD_REMOVE", bRemoveAD + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doShowVideoAds(String placement, final int start, final int finish, final int click) {
        AdManager.ins().showVideo(placement, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                doReportEvent("video_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent("video_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent("video_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doShowInterAds(final String placement, final int start, final int finish, final int click) {
        AdManager.ins().showInter(placement, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                // A "splash" placement, in any case, is reported under splash event names instead
                // of interstitial names.
                doReportEvent(placement.equalsIgnoreCase("splash") ? "splash_show" : "interstitial_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent(placement.equalsIgnoreCase("splash") ? "splash_close" : "interstitial_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent(placement.equalsIgnoreCase("splash") ? "splash_tap" : "interstitial_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doShowBannerAds(String placement, final int start, final int finish, final int click) {
        // The banner API takes no placement, so the argument is unused here.
        AdManager.ins().showBanner(new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                doReportEvent("banner_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent("banner_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent("banner_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doHideBannerAds() {
        AdManager.ins().hideBanner();
    }

    public void doShowNativeAds(String placement, ViewGroup adview, final int start, final int finish, final int click) {
        AdManager.ins().showNative(adview, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                doReportEvent("native_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent("native_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent("native_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doHideNativeAds() {
        AdManager.ins().hideNative();
    }

    public void doShowFloatAds(String placement, ViewGroup adview, final int start, final int finish, final int click) {
        AdManager.ins().showFloat(adview, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                doReportEvent("float_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent("float_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent("float_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doHideFloatAds() {
        AdManager.ins().hideFloat();
    }

    public void doShowBoxAds(String placement, ViewGroup adview, final int start, final int finish, final int click) {
        AdManager.ins().showBox(adview, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                doCallback(start, data);
                doReportEvent("box_show", new HashMap<String, Object>());
            }

            @Override
            public void onFinish(JSONObject data) {
                doCallback(finish, data);
                doReportEvent("box_close", new HashMap<String, Object>());
            }

            @Override
            public void onClick(JSONObject data) {
                doCallback(click, data);
                doReportEvent("box_tap", new HashMap<String, Object>());
            }
        });
    }

    public void doHideBoxAds() {
        AdManager.ins().hideBox();
    }

    public void doInitLeaderboard() {
    }

    public void doShowLeaderboard(String leaderboardID) {
    }

    public void doReportLeaderboard(String leaderboardID, String score) {
    }

    public void doUpdatePrice(String data) {
    }

    public void doMoreGame() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SNSManager.ins().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
