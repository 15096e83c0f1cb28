/*
 * Base class for ad network adapters: it holds the current Activity, per-format ready and loading
 * flags, callbacks and config values, and gives empty load, show and hide hooks that subclasses
 * override. The readiness queries start a load when their flag is false and then return the flag
 * as it stands, so a first query usually returns false. Two Timer-based retry loops with
 * exponential delay re-run initAd and loadInterAds on the UI thread. loadAllAds ends the init
 * retry loop, marks the adapter initialised and loads each format, and onDestroy cancels both
 * timers.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dorrimex.ad.AdManager;
import com.dorrimex.ad.config.AdConfigValue;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明：广告基础适配器
 */
public class AdBaseAdapter {
    protected static final String TOP_TAG = "AdManager";

    protected Activity mActivity;
    protected boolean isDebug = false;
    protected boolean isRemoveAds = false;
    /**
     * Private and only ever incremented, so besides setting the retry delay it also tells
     * loadAllAds whether any init retry was scheduled.
     */
    private int mTryInitCount; //初始化广告尝试次数，每次尝试发起指数延迟
    private Timer mInitTimer;
    /**
     * Reset to zero only by finishTryLoadInterAds, and capped at 10 by tryLoadInterAds.
     */
    private int mTryInterLoadCount; //加载插屏广告尝试次数，每次尝试发起指数延迟
    private Timer mInterLoadTimer;

    //广告加载状态管理，false-未加载 true-已加载
    protected boolean isBannerReady = false;
    /**
     * The isXxxReady methods return these flags; only their false state triggers a load there.
     */
    protected boolean isInterReady = false;
    protected boolean isVideoReady = false;
    protected boolean isNativeReady = false;
    protected boolean isFloatReady = false;
    protected boolean isBoxReady = false;
    protected boolean isSplashReady = false;

    //标志载入状态
    protected boolean isBannerLoading = false;
    protected boolean isInterLoading = false;
    protected boolean isVideoLoading = false;
    protected boolean isNativeLoading = false;
    protected boolean isFloatLoading = false;
    protected boolean isBoxLoading = false;
    protected boolean isSplashLoading = false;

    //标志是否已经尝试显示横幅
    protected boolean isTryShowBanner = false;
    //激励视频是否播放完成-否：未完成，是：完成
    protected boolean isVideoPlayFinish = false;

    protected boolean isInit = false;

    //用于管理广告配置
    public AdConfigValue mConfigValue = new AdConfigValue();

    //广告回调函数设置
    protected AdManager.AdCallBack adBannerCallBack;
    protected AdManager.AdCallBack adInterCallBack;
    protected AdManager.AdCallBack adVideoCallBack;
    protected AdManager.AdCallBack adNativeCallBack;
    protected AdManager.AdCallBack adFloatCallBack;
    protected AdManager.AdCallBack adBoxCallBack;
    protected AdManager.AdCallBack adSplashCallBack;

    public void setDebug(boolean debug) { isDebug = debug; }

    public void setRemoveAds(boolean removeAds) { isRemoveAds = removeAds; }

    public String adName() {
        return "Base";
    }

    /**
     * 初始化广告，保存当前Activity
     */
    public void initAd(Activity activity) {
        mActivity = activity;
    }

    /**
     * 尝试初始化广告SDK方法，使用指数延迟
     * 延迟单位：秒，第1次：2秒后，第2次：4秒后，第3次：8秒后
     */
    public void tryInitAd() {
        // Cancelling the old timer first keeps at most one init attempt pending, however often
        // this is called.
        stopTryInitAd();

        if (mActivity == null) return;

        // The count is raised before the delay is computed, so the first call waits 2^1 * 1000 =
        // 2000 ms, the second 4000 ms and the third 8000 ms.
        mTryInitCount += 1;
        mInitTimer = new Timer();
        mInitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the call is handed to the
                // Activity's UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initAd is overridable, so a subclass's own initialisation runs here, not
                        // just the base version that stores the Activity.
                        initAd(mActivity);
                    }
                });
            }
        }, (int) Math.pow(2, mTryInitCount) * 1000);
    }

    //停止尝试初始化定时器
    private void stopTryInitAd() {
        if (mInitTimer != null) {
            mInitTimer.cancel();
            mInitTimer = null;
        }
    }

    //加载所有广告类型
    public void loadAllAds() {
        // Any pending init retry is dropped because loading now goes ahead.
        stopTryInitAd();
        // Set before the null check, so the adapter counts as initialised even when no Activity
        // was stored.
        isInit = true;

        if (mActivity == null) return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBannerAds();
                loadInterAds();
                loadNativeAds();
                loadRewardAds();
                loadFloatAds();
                loadBoxAds();

                //未重试过初始化时才加载开屏广告
                if (mTryInitCount == 0) {
                    loadSplashAds();
                }
            }
        });
    }

    /**
     * Each readiness query below follows the same pattern: trigger the load on a miss, then report
     * the current flag without waiting for the load.
     */
    public boolean isBannerReady() {
        if (!isBannerReady) {
            loadBannerAds();
        }
        return isBannerReady;
    }

    public boolean isInterReady() {
        if (!isInterReady) {
            loadInterAds();
        }
        return isInterReady;
    }

    public boolean isVideoReady() {
        if (!isVideoReady) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    public boolean isNativeReady() {
        if (!isNativeReady) {
            loadNativeAds();
        }
        return isNativeReady;
    }

    public boolean isFloatReady() {
        if (!isFloatReady) {
            loadFloatAds();
        }
        return isFloatReady;
    }

    public boolean isBoxReady() {
        if (!isBoxReady) {
            loadBoxAds();
        }
        return isBoxReady;
    }

    public boolean isSplashReady() {
        if (!isSplashReady) {
            loadSplashAds();
        }
        return isSplashReady;
    }

    public boolean isOut() {
        // The base adapter never reports itself as out.
        return false;
    }

    //应用暂停
    public void onPause() {
    }

    //应用恢复
    public void onResume() {
    }

    //加载Banner广告
    public void loadBannerAds() {
    }

    //显示Banner广告
    public void showBanner(AdManager.AdCallBack cb) {
    }

    //隐藏Banner广告
    public void hideBanner() {
    }

    //加载插屏广告
    public void loadInterAds() {
    }

    //显示插屏广告
    public void showInter(AdManager.AdCallBack cb) {
    }

    //加载激励视频
    public void loadRewardAds() {
    }

    //尝试加载插屏广告，仅用于加载失败后延迟重试策略
    public void tryLoadInterAds() {
        stopTryLoadInterAds();
        //最大尝试加载次数
        final int NUM = 10;
        // After 10 attempts no more are scheduled; the tenth waits 2^10 * 1000 = 1024000 ms.
        if (mTryInterLoadCount >= NUM || mActivity == null) return;

        // As in tryInitAd, the count is raised first: the first retry waits 2000 ms, the second
        // 4000 ms.
        mTryInterLoadCount += 1;
        mInterLoadTimer = new Timer();
        mInterLoadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterAds();
                    }
                });
            }
        }, (int) Math.pow(2, mTryInterLoadCount) * 1000); //指数延迟策略，延迟单位：秒，2：2秒后，4：4秒后，8：8秒后
    }

    //停止尝试加载插屏广告定时器
    private void stopTryLoadInterAds() {
        if (mInterLoadTimer != null) {
            mInterLoadTimer.cancel();
            mInterLoadTimer = null;
        }
    }

    //停止尝试加载插屏广告
    public void finishTryLoadInterAds() {
        // With the count back at zero, the next failure starts again from the 2000 ms delay.
        mTryInterLoadCount = 0;
        stopTryLoadInterAds();
    }

    //显示激励视频
    public void showVideo(AdManager.AdCallBack cb) {
    }

    //加载原生广告
    public void loadNativeAds() {
    }

    //显示原生广告
    public void showNative(ViewGroup adViewGroup, AdManager.AdCallBack cb) {
    }

    //隐藏原生广告
    public void hideNative() {
    }

    //加载浮标
    public void loadFloatAds() {
    }

    //显示浮标
    public void showFloat(ViewGroup adViewGroup, AdManager.AdCallBack cb) {
    }

    //隐藏浮标
    public void hideFloat() {
    }

    //加载盒子广告
    public void loadBoxAds() {
    }

    //显示盒子广告
    public void showBox(ViewGroup adViewGroup, AdManager.AdCallBack cb) {
    }

    //隐藏盒子广告
    public void hideBox() {
    }

    //加载开屏广告
    public void loadSplashAds() {
    }

    //显示开屏广告
    public void showSplash(AdManager.AdCallBack cb) {
    }

    //监听按键事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base adapter does not handle any key, so it always returns false.
        return false;
    }

    public void onDestroy() {
        // Both timers are cancelled, but the retry counts are left unchanged.
        stopTryInitAd();
        stopTryLoadInterAds();
    }
}
