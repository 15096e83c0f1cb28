/*
 * Coordinates a list of ad adapters behind one process-wide instance, which is what the app talks
 * to for every ad format. initAd reads two persisted flags, asks AdConfig for settings, then
 * initializes each adapter and starts loading every format. Each show call sorts the shared
 * adapter list by that format's priority and hands the request to the first adapter that reports
 * ready. Banner, native, float and box ads retry through a Timer whose ticks are posted to a
 * Handler, so the actual attempt runs on the thread that called initAd, and pausing suspends
 * attempts. Interstitials also pass a per-placement count or random-rate gate taken from AdConfig.
 */
package com.dorrimex.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.adapter.AdBaseAdapter;
import com.dorrimex.ad.config.AdConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdManager {
    private final static String TOP_TAG = "AdManager";
    private final static String XADPlacementDefault = "default";

    private static AdManager _ins = null;
    /**
     * Creates the instance and its empty adapter list on the first call, so addAdapter and every
     * loop over mAdapters depend on going through this method.
     */
    public static AdManager ins(){
        if(_ins == null){
            _ins = new AdManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    private boolean isDebug;
    private Activity mActivity;
    private boolean is_zh_Hans;
    private boolean isInit;
    private static final String AD_REMOVE = "AD_REMOVE";
    private static final String AD_FIRST_INIT = "AD_FIRST_INIT";
    private boolean hasFirstInit;
    private boolean isRemoveAds;
    private List<AdBaseAdapter> mAdapters;
    /**
     * Adapters must be added before initAd, because initAllAds is the only place that calls
     * setDebug, setRemoveAds and initAd on them.
     */
    public void addAdapter(AdBaseAdapter adapter){mAdapters.add(adapter);}
    /**
     * Only governs logging until initAd runs, since initAd replaces the value with the app's
     * debuggable flag.
     */
    public void setDebug(boolean b){
        isDebug = b;
    }

    //init
    public void initAd(Activity activity, String liveCode){
        if(isDebug){
            Log.i(TOP_TAG, "initAd : "+liveCode);
        }

        // Only the first successful call does anything, and onDestroy never clears isInit, so
        // later calls on the same instance return here.
        if(isInit){
            return;
        }
        // A null or empty live code returns before isInit is set, so every show method stays a
        // no-op until a later call passes a real code.
        if(liveCode == null || liveCode.isEmpty()){
            return;
        }

        mActivity = activity;
        isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; // 判斷是否為Debugger模式，release版本自動關閉log

        // Both flags are stored as text, and Boolean.parseBoolean yields false for a missing value
        // or anything other than "true" in any case, so a fresh install starts with ads on and no
        // first init.
        String isRemoveAdsStr = MOMUtil.loadDataforKey(mActivity, AD_REMOVE);
        isRemoveAds = Boolean.parseBoolean(isRemoveAdsStr);
        String hasFirstInitStr = MOMUtil.loadDataforKey(mActivity, AD_FIRST_INIT);
        hasFirstInit = Boolean.parseBoolean(hasFirstInitStr);

        String localeStr = Locale.getDefault().toString();
        // Simplified-Chinese locales switch every adapter sort into putting adapters whose isOut()
        // is false first. For example "zh_CN" matches, while "zh_TW" matches only if the string
        // also holds "Hans".
        is_zh_Hans = (localeStr.contains("zh_CN") || localeStr.contains("Hans"));

        // Handler's no-argument constructor binds to the calling thread's Looper, so initAd must
        // run on a Looper thread, and every tryShow method then runs there.
        mHandler = new StaticHandler(this);
        AdConfig.getIns().requestConfig(mActivity, liveCode, mAdapters);

        initAllAds();


        if(isDebug){
            Log.i(TOP_TAG, "initAd Finish - HasFirstInit:"+hasFirstInit+" RemoveAds:"+isRemoveAds);
        }

        // The flag is saved only after initAllAds has run, so on the very first launch
        // hasFirstInit is still false there and no splash is loaded. From the second launch on,
        // splash ads load.
        if(!hasFirstInit){
            hasFirstInit = true;
            MOMUtil.saveDataforKey(mActivity, AD_FIRST_INIT, ""+hasFirstInit);
        }
    }
    /**
     * Splash loading depends on hasFirstInit as read from storage at the start of initAd. isInit
     * is set before the load calls because each load method returns early while it is false.
     */
    private void initAllAds(){
        if(mAdapters==null){
            return;
        }
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.setDebug(isDebug);
            adapter.setRemoveAds(isRemoveAds);
            adapter.initAd(mActivity);

            if(hasFirstInit){
                adapter.loadSplashAds();
            }
        }
        isInit = true;

        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
        loadFloatAds();
        loadBoxAds();
    }


    //banner
    private Timer mBannerTimer;
    /**
     * Polling state for the banner: isTryShowBanner is true while the timer runs, and
     * hasShowBanner stays true from a successful show until hideBanner.
     */
    private boolean isTryShowBanner = false;
    private boolean hasShowBanner = false;
    private AdCallBack adBannerCallback;
    public void showBanner(AdCallBack callBack){
        if(isDebug){
            Log.i(TOP_TAG, "showBanner");
        }

        // Both flags block a second call, so a new banner needs hideBanner first.
        if(!isInit || isTryShowBanner || hasShowBanner){
            return;
        }
        // Cancels any timer still left over so that only one timer feeds banner messages.
        stopTryShowBanner();

        isTryShowBanner = true;
        adBannerCallback = callBack;
        mBannerTimer = new Timer();
        // The task runs on the Timer's own thread and only posts a message, which keeps the
        // adapter work on the handler's thread. A delay of 0 means the first attempt comes right
        // away.
        mBannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_BANNER;
                mHandler.sendMessage(message);
            }
        },0,AdConfig.BANNER_REQUEST_INTERVAL); //循環檢查
    }
    private void tryShowBanner(){
        // Returns without stopping the timer, so ticks during a pause are skipped and polling
        // resumes after onResume.
        if(isPause){
            return;
        }

        if (isDebug) {
            Log.i(TOP_TAG, "tryShowBanner");
        }

        if(!isTryShowBanner || hasShowBanner){
            stopTryShowBanner();
            return;
        }

        // Sorts the shared list in place, so this order holds for every other loop until the next
        // sort. For example, A with isOut() true and priority 1 and B with isOut() false and
        // priority 5 sort as B, A under a Simplified-Chinese locale and as A, B otherwise.
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.bannerPriority - co2.mConfigValue.bannerPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isBannerReady()){
                // The flag is set and the timer stopped before the adapter is asked to show, so a
                // tick already queued hits the guard above instead of showing a second banner.
                hasShowBanner = true;
                stopTryShowBanner();
                adapter.showBanner(adBannerCallback);
                break;
            }
        }
    }
    public void hideBanner(){
        if(isDebug){
            Log.i(TOP_TAG, "hideBanner");
        }

        // Runs before the isInit check, so a pending attempt is cancelled even before
        // initialization.
        stopTryShowBanner();

        if(!isInit){
            return;
        }

        // Clearing this lets showBanner start a new attempt, and every adapter is told to hide
        // because the manager does not record which one showed.
        hasShowBanner = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideBanner();
        }
    }
    private void stopTryShowBanner(){
        if(isDebug){
            Log.i(TOP_TAG, "stopTryShowBanner");
        }
        isTryShowBanner = false;
        if (mBannerTimer != null) {
            mBannerTimer.cancel();
            mBannerTimer = null;
        }
    }

    //inter
    private Map<String,Integer> interCacheCount = new HashMap<>();
    /**
     * The order matters: the config's "Type" value is used as ordinal plus one, so 1 selects Count
     * and 2 selects Rate.
     */
    public enum XAdInterShowConditionType {
        AWInterShowConditionTypeCount, //次數
        AWInterShowConditionTypeRate   //機率
    }
    public boolean isInterReady() {
        if(isDebug){
            Log.i(TOP_TAG, "isInterReady");
        }

        if(!isInit){
            return false;
        }

        // True as soon as any adapter is ready, whatever the current sort order.
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isInterReady()){
                return true;
            }
        }
        return false;
    }
    public void showInter(String placement, AdCallBack callBack){
        if (placement == null || placement.isEmpty()) {
            placement = XADPlacementDefault;
        }
        // Decided before the fallback below renames the placement, so "splash" in any case still
        // takes the splash path even when it has no config of its own.
        boolean isSplash = placement.equalsIgnoreCase("splash");

        if(isDebug){
            Log.i(TOP_TAG, "showInter:"+placement);
        }
        if(!isInit){
            return;
        }

        boolean canShowInter = true; // 如果有問題，顯示inter
        try {
            JSONObject formatJson = AdConfig.getIns().interParams.optJSONObject(placement);
            if (formatJson == null) {
                // fall back to the settings AdConfig keeps under "default"
                placement = XADPlacementDefault;
                formatJson = AdConfig.getIns().interParams.optJSONObject(placement);
            }

            XAdInterShowConditionType showType = XAdInterShowConditionType.AWInterShowConditionTypeCount;
            // With no config at all these defaults make every call show, because a count of 1
            // already reaches a param of 1.
            int param = 1;
            int count = 0;
            if (formatJson != null) {
                // A missing "Type" gives optInt 0 and index -1. That throws, and the catch below
                // turns the call into a shown ad. "Param" defaults to 2 when absent.
                showType = XAdInterShowConditionType.values()[formatJson.optInt("Type") - 1];
                param = formatJson.optInt("Param", 2);
            }

            if (showType == XAdInterShowConditionType.AWInterShowConditionTypeCount) {
                if(interCacheCount.containsKey(placement)){
                    count = interCacheCount.get(placement) + 1;
                } else {
                    count = 1;
                }

                // For example, with Param 3 the first two calls store counts 1 and 2 and skip. The
                // third reaches 3, shows, and stores 0, so the cycle repeats.
                if (count >= param) {
                    canShowInter = true;
                    count = 0;
                } else {
                    canShowInter = false;
                }

                interCacheCount.put(placement, count);

            } else if (showType == XAdInterShowConditionType.AWInterShowConditionTypeRate) {
                // nextInt(100) yields 0 to 99 and the test is inclusive, so Param 30 passes on 31
                // of 100 values, and a Param of 99 or more always shows.
                count = new Random().nextInt(100);
                if (count <= param) {
                    canShowInter = true;
                } else {
                    canShowInter = false;
                }
            }

            if(isDebug){
                Log.i(TOP_TAG, "showInter:" + placement + " Type:" + showType + " Param:" + param + " Count:" + count + " CanShow:" + canShowInter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while reading config makes the ad show rather than be suppressed.
            canShowInter = true;
            if(isDebug){
                Log.i(TOP_TAG, "showInter exception error:" + placement + " CanShow: " + canShowInter);
            }
        }

        //如果數量不夠，直接跳逻辑
        if(!canShowInter){
            return;
        }

        //排序
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.interPriority - co2.mConfigValue.interPriority;
            }
        });
        //splash要先判斷splash是否準備好，準備好一定要秀
        if(isSplash){
            // Only a ready splash ad returns here. If none is ready, control falls through and a
            // splash placement gets an ordinary interstitial instead.
            for (AdBaseAdapter adapter : mAdapters) {
                if(adapter.isSplashReady()){
                    adapter.showSplash(callBack);
                    return;
                }
            }
        }

        //其他正常判斷
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isInterReady()){
                adapter.showInter(callBack);
                break;
            }
        }
    }

    //reward
    public boolean isVideoReady() {
        if(isDebug){
            Log.i(TOP_TAG, "isVideoReady");
        }

        if(!isInit){
            return false;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isVideoReady()){
                return true;
            }
        }
        return false;
    }
    /**
     * Unlike showInter, no frequency gate applies here, and the placement is used only for
     * logging.
     */
    public void showVideo(String placement, AdCallBack callBack){
        if (placement == null || placement.isEmpty()) {
            placement = XADPlacementDefault;
        }

        if(isDebug){
            Log.i(TOP_TAG, "showVideo:"+placement);
        }

        if(!isInit){
            return;
        }

        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.videoPriority - co2.mConfigValue.videoPriority;
            }
        });


        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isVideoReady()){
                adapter.showVideo(callBack);
                break;
            }
        }
    }

    //native
    private Timer mNativeTimer;
    private ViewGroup mNativeView;
    private boolean isTryShowNative = false;
    private boolean hasShowNative = false;
    private AdCallBack adNativeCallback;
    public void showNative(ViewGroup targetView, AdCallBack callBack){
        if(isDebug){
            Log.i(TOP_TAG, "showNative");
        }

        // mNativeView stays set from showNative until hideNative, so any second call is ignored
        // until the view is released, whether or not an ad was shown.
        if(!isInit || mNativeView != null || hasShowNative){
            return;
        }

        stopTryShowNative();

        isTryShowNative = true;
        mNativeView = targetView;
        adNativeCallback = callBack;
        mNativeTimer = new Timer();
        // Native, float and box attempts poll every 1000 ms, while banners use the interval from
        // AdConfig.
        mNativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_NATIVE;
                mHandler.sendMessage(message);
            }
        },0,1000); //循環檢查
    }
    private void tryShowNative(){
        if(isPause){
            return;
        }

        if (isDebug) {
            Log.i(TOP_TAG, "tryShowNative");
        }

        // A cleared view or a completed show ends the polling from inside the timer's own tick.
        if(!isTryShowNative || mNativeView == null || hasShowNative){
            stopTryShowNative();
            return;
        }

        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.nativePriority - co2.mConfigValue.nativePriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isNativeReady()){
                // As with banners, the state is marked before the adapter call so a queued tick
                // cannot show twice into the same view.
                hasShowNative = true;
                stopTryShowNative();
                adapter.showNative(mNativeView, adNativeCallback);
                break;
            }
        }
    }
    public void hideNative(){
        if(isDebug){
            Log.i(TOP_TAG, "hideNative");
        }

        // The view is released before the isInit check, so showNative can accept a new container
        // even if initialization never finished.
        mNativeView = null;
        stopTryShowNative();

        if(!isInit){
            return;
        }

        hasShowNative = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideNative();
        }
    }
    private void stopTryShowNative(){
        if(isDebug){
            Log.i(TOP_TAG, "stopTryShowNative");
        }
        isTryShowNative = false;
        if (mNativeTimer != null) {
            mNativeTimer.cancel();
            mNativeTimer = null;
        }
    }

    //float
    private Timer mFloatTimer;
    private ViewGroup mFloatView;
    private boolean isTryShowFloat = false;
    private boolean hasShowFloat = false;
    private AdCallBack adFloatCallback;
    public void showFloat(ViewGroup targetView, AdCallBack callBack){
        if(isDebug){
            Log.i(TOP_TAG, "showFloat");
        }

        // Same single-attempt rule as native: the remembered view blocks new calls until hideFloat
        // clears it.
        if(!isInit || mFloatView != null || hasShowFloat){
            return;
        }

        stopTryShowFloat();

        isTryShowFloat = true;
        mFloatView = targetView;
        adFloatCallback = callBack;
        mFloatTimer = new Timer();
        mFloatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_FLOAT;
                mHandler.sendMessage(message);
            }
        },0,1000); //循環檢查
    }
    private void tryShowFloat(){
        if(isPause){
            return;
        }

        if (isDebug) {
            Log.i(TOP_TAG, "tryShowFloat");
        }

        // Float and box follow the native flow step for step, differing only in the priority field
        // and adapter methods they use.
        if(!isTryShowFloat || mFloatView == null || hasShowFloat){
            stopTryShowFloat();
            return;
        }

        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.floatPriority - co2.mConfigValue.floatPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isFloatReady()){
                hasShowFloat = true;
                stopTryShowFloat();
                adapter.showFloat(mFloatView, adFloatCallback);
                break;
            }
        }
    }
    public void hideFloat(){
        if(isDebug){
            Log.i(TOP_TAG, "hideFloat");
        }

        // Released first so a later showFloat is accepted regardless of initialization.
        mFloatView = null;
        stopTryShowFloat();

        if(!isInit){
            return;
        }

        hasShowFloat = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideFloat();
        }
    }
    private void stopTryShowFloat(){
        if(isDebug){
            Log.i(TOP_TAG, "stopTryShowFloat");
        }
        isTryShowFloat = false;
        if (mFloatTimer != null) {
            mFloatTimer.cancel();
            mFloatTimer = null;
        }
    }

    //box
    private Timer mBoxTimer;
    private ViewGroup mBoxView;
    private boolean isTryShowBox = false;
    private boolean hasShowBox = false;
    private AdCallBack adBoxCallback;
    public void showBox(ViewGroup targetView, AdCallBack callBack){
        if(isDebug){
            Log.i(TOP_TAG, "showBox");
        }

        // The stored view blocks repeat calls until hideBox.
        if(!isInit || mBoxView != null || hasShowBox){
            return;
        }

        stopTryShowBox();

        isTryShowBox = true;
        mBoxView = targetView;
        adBoxCallback = callBack;
        mBoxTimer = new Timer();
        mBoxTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_BOX;
                mHandler.sendMessage(message);
            }
        },0,1000); //循環檢查
    }
    private void tryShowBox(){
        if(isPause){
            return;
        }

        if (isDebug) {
            Log.i(TOP_TAG, "tryShowBox");
        }

        // Stops polling once the box has shown or its view was released.
        if(!isTryShowBox || mBoxView == null || hasShowBox){
            stopTryShowBox();
            return;
        }

        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            public int compare(AdBaseAdapter co1, AdBaseAdapter co2) {
                if(is_zh_Hans){
                    int value1 = co1.isOut() ? 1 : 0;
                    int value2 = co2.isOut() ? 1 : 0;
                    if(value1 != value2){
                        return value1-value2;
                    }
                }
                return co1.mConfigValue.boxPriority - co2.mConfigValue.boxPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if(adapter.isBoxReady()){
                hasShowBox = true;
                stopTryShowBox();
                adapter.showBox(mBoxView, adBoxCallback);
                break;
            }
        }
    }
    public void hideBox(){
        if(isDebug){
            Log.i(TOP_TAG, "hideBox");
        }

        // Clears the view and cancels polling before the isInit check, just as hideNative does.
        mBoxView = null;
        stopTryShowBox();

        if(!isInit){
            return;
        }

        hasShowBox = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideBox();
        }
    }
    private void stopTryShowBox(){
        if(isDebug){
            Log.i(TOP_TAG, "stopTryShowBox");
        }
        isTryShowBox = false;
        if (mBoxTimer != null) {
            mBoxTimer.cancel();
            mBoxTimer = null;
        }
    }


    //other
    public boolean splashShowed = false;// 是否广告展示完毕
    /**
     * Every adapter receives the key, since |= does not short-circuit, and the result is true if
     * any adapter handled it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(isDebug){
            Log.i(TOP_TAG, "onKeyDown : "+keyCode);
        }

        boolean res = false;
        for (AdBaseAdapter adapter : mAdapters) {
            res |= adapter.onKeyDown(keyCode, event);
        }
        return res;
    }
    private boolean isPause = false;
    /**
     * isPause is cleared only after the adapters resume, so the next timer tick retries a pending
     * banner, native, float or box show.
     */
    public void onResume() {
        if(isDebug){
            Log.i(TOP_TAG, "onResume");
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onResume();
        }
        isPause = false;
    }
    public void onPause() {
        if(isDebug){
            Log.i(TOP_TAG, "onPause");
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onPause();
        }
        isPause = true;
    }
    /**
     * All four poll timers are cancelled before the adapters are destroyed. The adapter list, the
     * isInit flag and the instance itself are left as they are.
     */
    public void onDestroy() {
        if(isDebug){
            Log.i(TOP_TAG, "onDestroy");
        }

        stopTryShowBanner();
        stopTryShowNative();
        stopTryShowFloat();
        stopTryShowBox();
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onDestroy();
        }
    }


    //ad load
    private void loadBannerAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadBannerAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadBannerAds();
        }
        if(isTryShowBanner){
            //確認拉廣告
            showBanner(adBannerCallback);
        }
    }
    /**
     * Inter, reward and splash ads are only preloaded here. Their display is decided per call by
     * showInter and showVideo.
     */
    private void loadInterAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadInterAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadInterAds();
        }
    }
    private void loadRewardAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadRewardAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadRewardAds();
        }
    }
    private void loadNativeAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadNativeAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadNativeAds();
        }
        if(isTryShowNative && mNativeView!=null){
            //確認拉廣告
            showNative(mNativeView, adNativeCallback);
        }
    }
    private void loadFloatAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadFloatAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadFloatAds();
        }

        if(isTryShowFloat && mFloatView!=null){
            //確認拉廣告
            showFloat(mFloatView, adFloatCallback);
        }
    }
    private void loadBoxAds() {
        if(isDebug){
            Log.i(TOP_TAG, "loadBoxAds");
        }

        if(!isInit){
            return;
        }

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadBoxAds();
        }

        if(isTryShowBox && mBoxView!=null){
            //確認拉廣告
            showBox(mBoxView, adBoxCallback);
        }
    }


    //handler
    private final static int MSG_AD_SHOW_BANNER = 112;
    private final static int MSG_AD_SHOW_NATIVE = 113;
    private final static int MSG_AD_SHOW_FLOAT = 114;
    private final static int MSG_AD_SHOW_BOX = 115;
    private StaticHandler mHandler;
    /**
     * Holds the manager only weakly, so a pending message does not by itself keep it reachable,
     * and a message that arrives after it is gone is dropped.
     */
    private static class StaticHandler extends Handler {
        private final WeakReference<AdManager> weakReference;

        public StaticHandler(AdManager manager) {
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            AdManager manager = weakReference.get();
            super.handleMessage(msg);
            if (manager != null) {
                switch (msg.what) {
                    case MSG_AD_SHOW_BANNER:
                        manager.tryShowBanner();
                        break;
                    case MSG_AD_SHOW_NATIVE:
                        manager.tryShowNative();
                        break;
                    case MSG_AD_SHOW_FLOAT:
                        manager.tryShowFloat();
                        break;
                    case MSG_AD_SHOW_BOX:
                        manager.tryShowBox();
                        break;
                }
            }
        }
    }

    /**
     * The manager never calls these methods itself. It only passes the callback on to whichever
     * adapter shows the ad.
     */
    public interface AdCallBack {
        void onStart(JSONObject mMessage);

        void onClick(JSONObject mMessage);

        void onFinish(JSONObject mMessage);
    }

}
