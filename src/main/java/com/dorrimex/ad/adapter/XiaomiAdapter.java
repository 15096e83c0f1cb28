/*
 * Plugs the Mimo ad SDK into the AdManager framework as one adapter that registers itself from a
 * static initializer and serves six slots: a bottom banner, an interstitial, a rewarded video, a
 * centred native card, a bottom floating card and a translucent bottom box. Each slot follows the
 * same path. show* stores the caller's callback and, when it holds no loaded ad, calls load*,
 * whose success listener calls show* again to build or present the ad. The banner, native, float
 * and box slots lay out their own FrameLayout from the NativeAdData fields and register it with
 * the SDK, which then reports impressions and clicks to the stored callback. Banner and box keep
 * reloading on a Timer until hidden, and each pauses for 30 seconds after the user taps its close
 * button. The loading and ready flags, the callbacks, the config and the activity are shared with
 * the base class, and initAd must run first because every load checks isInit.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The class keeps one SDK ad object per slot. The four native-style slots also keep their last
 * loaded NativeAdData and a reused FrameLayout container, and each is drawn only when both its ad
 * object and its data are set.
 */
public class XiaomiAdapter extends AdBaseAdapter {
    private static final String TAG = "Xiaomi";

    /**
     * Delay in milliseconds before the first reload tick of the banner and box timers. Every
     * successful show restarts its timer, so a banner on screen is normally reloaded about 15
     * seconds after it was drawn.
     */
    private static final int BANNER_REFRESH_GAP = 15000;
    /**
     * Period in milliseconds between later ticks of the same timers. These ticks only come when
     * nothing has restarted the timer first, for example while a load is still pending.
     */
    private static final int BANNER_REFRESH_RETRY_GAP = 5000;

    private NativeAd mBannerAd;
    private NativeAdData mBannerData;
    /**
     * Container built once by loadBannerAds and reused; each show clears its children and adds it
     * to the activity content again.
     */
    private ViewGroup mBannerView;
    private Timer mBannerTimer;
    /**
     * Wall-clock time of the last close-button tap on the banner. It is 0 until the first tap, so
     * the difference from the current time is far above 30000 and the 30-second check passes at
     * once.
     */
    private long mBannerCloseTime = 0;
    /**
     * Recomputed from mBannerCloseTime in showBanner and on each refresh tick; true means the
     * close tap happened no more than 30000 ms ago.
     */
    private boolean isBannerClosing = false;
    /**
     * Set by showBox and cleared by hideBox; the box load listener shows the result or schedules a
     * retry only while it is true. The banner uses isTryShowBanner from the base class for the
     * same purpose.
     */
    private boolean isTryShowBox = false;

    private InterstitialAd mInterstitialAd;

    private RewardVideoAd mRewardVideoAd;

    /**
     * Native card state: the SDK object, its last loaded data and the container reused across
     * shows.
     */
    private NativeAd mNativeAd;
    private NativeAdData mNativeData;
    private ViewGroup mNativeView;

    /**
     * Floating card state, built the same way as the native card but loaded with the native key.
     */
    private NativeAd mFloatAd;
    private NativeAdData mFloatData;
    private ViewGroup mFloatView;

    /**
     * Box state, which mirrors the banner fields, including its own timer and close time.
     */
    private NativeAd mBoxAd;
    private NativeAdData mBoxData;
    private ViewGroup mBoxView;
    private Timer mBoxTimer;
    /**
     * Wall-clock time of the last close tap on the box, read only by the box refresh timer.
     */
    private long mBoxCloseTime = 0;
    private boolean isBoxClosing = false;

    static {
        // Registers a new instance with the AdManager singleton as soon as the class is loaded,
        // with no call from the manager needed.
        AdManager.ins().addAdapter(new XiaomiAdapter());
    }

    @Override
    public String adName() {
        // Returns the log tag, which also serves as this adapter's name.
        return TAG;
    }

    @Override
    public boolean isOut() {
        return false;
    }

    @Override
    public void initAd(Activity activity) {
        // super.initAd runs first because the code below reads mConfigValue, mActivity and
        // isDebug, none of which this class assigns.
        super.initAd(activity);
        if (isDebug) Log.i("AdManager", "[Xiaomi] Init Ad - " + mConfigValue.toString());
        // An empty app id ends init here, so loadAllAds is not reached from this call and the load
        // guards that test isInit keep returning early while it is false.
        if (TextUtils.isEmpty(mConfigValue.appId)) {
            return;
        }

        // loadAllAds further down runs right after this call returns, without waiting for either
        // callback.
        MimoSdk.init(mActivity, new MimoSdk.InitCallback() {
            @Override
            public void success() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - Init] success");
            }

            @Override
            public void fail(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - Init] fail code:" + i + " msg:" + s);
                // On failure the base class's tryInitAd is called. isInit may already be true by
                // then, because loadAllAds ran without waiting for this result.
                tryInitAd();
            }
        });

        // Prevents a second initAd call from running loadAllAds again once a first pass has set
        // isInit.
        if (!isInit) {
            loadAllAds();
        }
    }

    /**
     * Marks the adapter initialised and sets every slot's ready and loading flags to true without
     * requesting anything from the SDK. Because the loading flags are left true, the first
     * load*Ads call for each slot only clears its flag and returns, and the SDK request starts on
     * the next call.
     */
    @Override
    public void loadAllAds() {
        isInit = true;

        isBannerReady = true;
        isBannerLoading = true;

        // With isVideoReady set here, isVideoReady() reports a video as available before any video
        // has been loaded.
        isVideoReady = true;
        isVideoLoading = true;

        isInterReady = true;
        isInterLoading = true;

        isNativeReady = true;
        isNativeLoading = true;

        isFloatReady = true;
        isFloatLoading = true;

        isBoxReady = true;
        isBoxLoading = true;
    }

    //-----------------------------------Banner--------------------------------------

    @Override
    public void loadBannerAds() {
        // Loads a native ad for the banner slot. A call made while a load is flagged becomes a
        // flag reset: it clears isBannerLoading and returns, so the next call starts a fresh
        // request. For example, right after loadAllAds the flag is true, so the load triggered by
        // the first showBanner does nothing and no timer is started, and showBanner must be called
        // again.
        if (!isInit || isBannerLoading || TextUtils.isEmpty(mConfigValue.bannerKey)) {
            isBannerLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadBannerAds");

        //native ad
        if (mBannerView == null) {
            // The container is created once, hidden, and kept for every later show.
            mBannerView = new FrameLayout(mActivity);
            mBannerView.setVisibility(View.GONE);
        }
        // Any previous SDK object is destroyed before a new one replaces it, even while its banner
        // is still on screen during a refresh. mBannerData keeps the old data until the new load
        // succeeds.
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }

        // The flag is set before the request so that a second call while it runs falls into the
        // guard above.
        isBannerLoading = true;
        mBannerAd = new NativeAd();
        mBannerAd.load(mConfigValue.bannerKey, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BannerAd] onAdLoadSuccess");

                // Storing the data alongside the new ad object lets showBanner's null checks pass.
                // showBanner is called only while isTryShowBanner is set, so a load that finishes
                // after hideBanner just keeps the data.
                mBannerData = data;
                isBannerLoading = false;
                if (isTryShowBanner) {
                    showBanner(adBannerCallBack);
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - BannerAd] onAdLoadFailed code: " + i + " msg:" + s);
                isBannerLoading = false;
                // The failed ad object is dropped so that showBanner sees mBannerAd as null and
                // loads again instead of drawing old data.
                mBannerAd.destroy();
                mBannerAd = null;

                // A retry is scheduled only while a banner is wanted. It goes through the timer,
                // so the next attempt starts BANNER_REFRESH_GAP later.
                if (isTryShowBanner) {
                    tryRefreshBanner();
                }
            }
        });
    }

    /**
     * Builds the banner from mBannerData and pins it to the bottom of the activity, or starts a
     * load when nothing is loaded. Within 30000 ms of a close tap it returns before storing the
     * callback or setting isTryShowBanner. For example, a tap at t followed by a call at t + 20000
     * gives 20000 <= 30000, so nothing happens, while a call at t + 31000 goes on.
     */
    @Override
    public void showBanner(final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showBanner");

        isBannerClosing = (System.currentTimeMillis() - mBannerCloseTime) <= 30000;
        if (isBannerClosing) {
            return;
        }
        // Setting isTryShowBanner before a possible load is what lets the load listener come back
        // here on success.
        isTryShowBanner = true;
        this.adBannerCallBack = adCallBack;

        // Both the SDK object and its data are needed. After a failed load or hideBanner the
        // object is null even though old data may remain.
        if (mBannerAd == null || mBannerData == null) {
            loadBannerAds();
            return;
        }

        // The container is reused across shows, so its old children are removed and it goes
        // through MOMUtil.removeSelfFromParent before being added to the content again further
        // down.
        mBannerView.removeAllViews();
        MOMUtil.removeSelfFromParent(mBannerView);

        // Every size below comes from these metrics. scaledDensity includes the user's font scale,
        // so the banner grows with the system text-size setting.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //image
        if (!mBannerData.getVideoUrl().isEmpty()) {
            // A video ad takes the full banner height at the left edge and is as wide as its
            // content.
            final VideoView videoView = new VideoView(mActivity);
            videoView.setVideoURI(Uri.parse(mBannerData.getVideoUrl()));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            mBannerView.addView(videoView, params);
            videoView.start();
            // Once prepared, the player is muted and set to loop, so the banner video plays
            // silently and continuously.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(0, 0); // muted
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog;
            // playback stops and the rest of the banner stays.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    videoView.stopPlayback();
                    return true;
                }
            });
        } else {
            ImageView imageView = new ImageView(mActivity);
            // Without a video, the first image in the list is used, falling back to the icon URL
            // when the list is null or empty. Picasso loads it into the view resized to 960 by
            // 540.
            if (mBannerData.getImageList() != null && !mBannerData.getImageList().isEmpty()) {
                Picasso.with(mActivity).load(mBannerData.getImageList().get(0)).noFade().resize(960, 540).into(imageView);
            } else {
                Picasso.with(mActivity).load(mBannerData.getIconUrl()).noFade().resize(960, 540).into(imageView);
            }
            // FIT_START keeps the image at the left edge, where a video would otherwise sit.
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            mBannerView.addView(imageView);
        }

        //desc or title
        String descStr = mBannerData.getDesc();
        // Shows the description, or the title when the description is empty.
        if (descStr.isEmpty()) {
            descStr = mBannerData.getTitle();
        }
        TextView descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(15);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        // The text is placed between the image and the button by padding rather than by layout:
        // 120 units on the left and 80 on the right. With scaledDensity 3 that is 360 px and 240
        // px.
        int paddingLeft = (int) (dm.scaledDensity * 120);
        int paddingRight = (int) (dm.scaledDensity * 80);
        descView.setPadding(paddingLeft, 0, paddingRight, 0);
        mBannerView.addView(descView);

        //close button
        ImageView closeButton = new ImageView(mActivity);
        closeButton.setClickable(true);
        // A close tap only hides the view and records the time. The SDK ad, the callback and the
        // refresh timer are kept, and the timer skips reloads for the next 30000 ms.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BannerAd] onAdClose");
                mBannerCloseTime = System.currentTimeMillis();
                mBannerView.setVisibility(View.GONE);
                isBannerClosing = true;
            }
        });

        // The close and logo images are read from the app's assets by file name.
        Bitmap closeBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_close.png");
        closeButton.setImageBitmap(closeBmp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The close icon is a 17-unit square in the top-right corner; with scaledDensity 3 that is
        // (int)(3 * 17) = 51 px.
        int closeSize = (int) (dm.scaledDensity * 17);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        mBannerView.addView(closeButton, closeParams);

        //button
        TextView buttonView = new TextView(mActivity);
        buttonView.setText(mBannerData.getButtonText());
        buttonView.setTextSize(15);
        buttonView.setTextColor(Color.parseColor("#0B84FF"));
        buttonView.setGravity(Gravity.CENTER);
        // A left padding of the screen width minus 75 units pushes the button text into the
        // right-hand 75 units. With a width of 1080 px and scaledDensity 3, the padding is 1080 -
        // 225 = 855 px.
        paddingLeft = dm.widthPixels - (int) (dm.scaledDensity * 75);
        buttonView.setPadding(paddingLeft, 0, 0, 0);
        mBannerView.addView(buttonView);

        //logo ad logo
        ImageView logoView = new ImageView(mActivity);
        Bitmap logoBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_adlogo.png");
        logoView.setImageBitmap(logoBmp);
        logoView.setScaleType(ImageView.ScaleType.FIT_END);
        // The logo is padded 50 units from the top and 85 from the right. With the banner 65 units
        // high, FIT_END places it in the bottom 15 units, ending 85 units from the right edge. The
        // variable named paddingLeft holds the top padding here.
        paddingRight = (int) (dm.scaledDensity * 85);
        paddingLeft = (int) (dm.scaledDensity * 50);
        logoView.setPadding(0, paddingLeft, paddingRight, 0);
        mBannerView.addView(logoView);

        mBannerView.setBackgroundColor(Color.WHITE);
        // The banner spans the full width and is 65 units high; with scaledDensity 2.75, the cast
        // of 178.75 gives 178 px.
        int bannerHeight = (int) (dm.scaledDensity * 65);
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // addContentView places the container over the activity's existing content, anchored at
        // the bottom centre.
        mActivity.addContentView(mBannerView, bannerParams);
        mBannerView.setVisibility(View.VISIBLE);

        //register
        mBannerAd.registerAdView(mBannerView, new NativeAd.NativeAdInteractionListener() {
            // Once the container is registered, the SDK reports clicks and impressions through
            // these listeners, which read adBannerCallBack at the moment each event fires.
            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BannerAd] onAdClick");
                if (adBannerCallBack != null) adBannerCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BannerAd] onAdShow");
                if (adBannerCallBack != null) adBannerCallBack.onStart(new JSONObject());
            }
        });

        // Each successful show restarts the refresh timer, so the next reload comes
        // BANNER_REFRESH_GAP after this one.
        tryRefreshBanner();
    }

    /**
     * Stops wanting a banner. Only when the banner is visible does it send onFinish, remove the
     * view, stop the timer and destroy the SDK object. After a close tap the view is GONE, so only
     * isTryShowBanner is cleared and the timer keeps ticking; its loads then show nothing because
     * the flag is false.
     */
    @Override
    public void hideBanner() {
        if (isDebug) Log.i("AdManager", "[Xiaomi] hideBanner");
        isTryShowBanner = false;
        if (mBannerView != null && mBannerView.getVisibility() == View.VISIBLE) {
            if (adBannerCallBack != null) {
                adBannerCallBack.onFinish(new JSONObject());
                adBannerCallBack = null;
            }
            mBannerView.removeAllViews();
            MOMUtil.removeSelfFromParent(mBannerView);
            mBannerView.setVisibility(View.GONE);
            stopRefreshBanner();
            if (mBannerAd != null) {
                mBannerAd.destroy();
                mBannerAd = null;
            }
        }
    }

    /**
     * Replaces any running timer with a new one. java.util.Timer runs its tasks on a background
     * thread, which is why each tick moves to the UI thread before touching views or SDK objects.
     * Ticks come after 15000 ms and then every 5000 ms until another call restarts or stops the
     * timer.
     */
    private void tryRefreshBanner() {
        stopRefreshBanner();

        mBannerTimer = new Timer();
        mBannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no reload within 30 seconds after the user closed the banner
                        isBannerClosing = (System.currentTimeMillis() - mBannerCloseTime) <= 30000;
                        if (isBannerClosing) {
                            return;
                        }
                        // A tick that arrives while a load is pending only clears isBannerLoading
                        // through the guard in loadBannerAds, and the tick after it starts a new
                        // request.
                        loadBannerAds();
                    }
                });
            }
        }, BANNER_REFRESH_GAP, BANNER_REFRESH_RETRY_GAP);
    }

    /**
     * Cancels the timer and clears the field; does nothing when no timer exists.
     */
    private void stopRefreshBanner() {
        if (mBannerTimer != null) {
            mBannerTimer.cancel();
            mBannerTimer = null;
        }
    }

    //-----------------------------------Inter--------------------------------------

    @Override
    public void loadInterAds() {
        // Loads an interstitial, or clears the loading flag and returns when it is already set. As
        // with the banner, the first call after loadAllAds therefore starts nothing, and showInter
        // must be called again.
        if (!isInit || isInterLoading || TextUtils.isEmpty(mConfigValue.interKey)) {
            isInterLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadInterAds");

        // A previous interstitial object is destroyed before a new one is made.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        isInterLoading = true;
        mInterstitialAd = new InterstitialAd();
        mInterstitialAd.loadAd(mConfigValue.interKey, new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onAdLoadSuccess");
                isInterLoading = false;
                // A successful load presents the ad at once, using the callback stored by the last
                // showInter.
                showInter(adInterCallBack);
            }

            @Override
            public void onAdRequestSuccess() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onAdRequestSuccess");
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - InterAd] onAdLoadFailed code:" + i + " msg:" + s);
                isInterLoading = false;
                // After a failure the native card is shown in place of the interstitial, with the
                // interstitial's callback, so that caller gets onStart, onClick and onFinish from
                // the native card, or from a native load that showNative starts.
                mInterstitialAd.destroy();
                mInterstitialAd = null;
                showNative(null, adInterCallBack);
            }
        });
    }

    /**
     * Stores the callback, then presents the loaded interstitial. When there is none, it starts a
     * load whose success comes back here.
     */
    @Override
    public void showInter(final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showInter");
        this.adInterCallBack = adCallBack;

        if (mInterstitialAd == null) {
            loadInterAds();
            return;
        }

        mInterstitialAd.show(mActivity, new InterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onAdClick");
                if (adInterCallBack != null) adInterCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onAdShow");
                if (adInterCallBack != null) adInterCallBack.onStart(new JSONObject());
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onAdClosed");
                // The callback is cleared after onFinish so no later event reaches it, and the
                // used object is destroyed so that the next showInter loads a fresh one.
                if (adInterCallBack != null) {
                    adInterCallBack.onFinish(new JSONObject());
                    adInterCallBack = null;
                }
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }

            @Override
            public void onRenderFail(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - InterAd] onRenderFail code: " + i + " msg:" + s);
                // A render failure gives the caller onStart(null) and no onFinish from this
                // listener. The object is dropped so that the next showInter loads again.
                if (adInterCallBack != null) adInterCallBack.onStart(null);
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }

            @Override
            public void onVideoStart() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onVideoStart");
            }

            @Override
            public void onVideoPause() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onVideoPause");
            }

            @Override
            public void onVideoResume() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onVideoResume");
            }

            @Override
            public void onVideoEnd() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - InterAd] onVideoEnd");
            }
        });
    }

    //-----------------------------------Reward--------------------------------------

    @Override
    public void loadRewardAds() {
        // Loads a rewarded video; the guard and its first-call behaviour match loadInterAds.
        if (!isInit || isVideoLoading || TextUtils.isEmpty(mConfigValue.videoKey)) {
            isVideoLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadRewardAds");

        if (mRewardVideoAd != null) {
            // Rewarded objects are released with recycle, while the other slots use destroy.
            mRewardVideoAd.recycle();
            mRewardVideoAd = null;
        }

        isVideoLoading = true;
        mRewardVideoAd = new RewardVideoAd();
        mRewardVideoAd.loadAd(mConfigValue.videoKey, new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdRequestSuccess() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdRequestSuccess");
            }

            @Override
            public void onAdLoadSuccess() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdLoadSuccess");
                isVideoLoading = false;
                // As with the interstitial, a completed load is presented at once through
                // showVideo.
                showVideo(adVideoCallBack);
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - VideoAd] onAdLoadFailed code:" + i + " msg:" + s);
                isVideoLoading = false;
                mRewardVideoAd.recycle();
                mRewardVideoAd = null;
                // The waiting caller gets onFinish with no "Status".
                if (adVideoCallBack != null) adVideoCallBack.onFinish(new JSONObject());
            }
        });
    }

    /**
     * Returns the flag that loadAllAds sets to true. Nothing in this class sets it to false, so
     * after init it reports true whether or not a video is loaded.
     */
    @Override
    public boolean isVideoReady() {
        if (isDebug) Log.i("AdManager", "[Xiaomi] isVideoReady:" + isVideoReady);
        return isVideoReady;
    }

    /**
     * Stores the callback and presents the loaded video, or starts a load whose success calls back
     * here.
     */
    @Override
    public void showVideo(final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showVideo");
        this.adVideoCallBack = adCallBack;

        if (mRewardVideoAd == null) {
            loadRewardAds();
            return;
        }

        mRewardVideoAd.showAd(mActivity, new RewardVideoAd.RewardVideoInteractionListener() {
            @Override
            public void onAdPresent() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdPresent");
                // isVideoPlayFinish is reset when the ad is presented and set by onVideoComplete
                // or onReward; onAdDismissed does not read it.
                isVideoPlayFinish = false;
                if (adVideoCallBack != null) adVideoCallBack.onStart(new JSONObject());
            }

            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdClick");
                if (adVideoCallBack != null) adVideoCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdDismissed() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdDismissed");
                if (adVideoCallBack != null) {
                    // The finish object carries "Status" set to true on every dismissal.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Status", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adVideoCallBack.onFinish(jsonObject);
                }
                // The played object is recycled and the field cleared, so the next showVideo
                // starts a new load.
                mRewardVideoAd.recycle();
                mRewardVideoAd = null;
            }

            @Override
            public void onAdFailed(String s) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onAdFailed : " + s);
                // A show failure ends the request with onFinish and no "Status".
                if (adVideoCallBack != null) adVideoCallBack.onFinish(new JSONObject());
                mRewardVideoAd.recycle();
                mRewardVideoAd = null;
            }

            @Override
            public void onVideoStart() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onVideoStart");
            }

            @Override
            public void onVideoPause() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onVideoPause");
            }

            @Override
            public void onVideoSkip() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onVideoSkip");
            }

            @Override
            public void onVideoComplete() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onVideoComplete");
                isVideoPlayFinish = true;
            }

            @Override
            public void onPicAdEnd() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onPicAdEnd");
            }

            @Override
            public void onReward() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - VideoAd] onReward");
                isVideoPlayFinish = true;
            }
        });
    }

    //-----------------------------------Native--------------------------------------

    @Override
    public void loadNativeAds() {
        // Loads a native ad for the centred card; the guard and its first-call behaviour follow
        // loadBannerAds.
        if (!isInit || isNativeLoading || TextUtils.isEmpty(mConfigValue.nativeKey)) {
            isNativeLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadNativeAds");

        //native ad
        if (mNativeView == null) {
            mNativeView = new FrameLayout(mActivity);
            mNativeView.setVisibility(View.GONE);
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        isNativeLoading = true;
        mNativeAd = new NativeAd();
        mNativeAd.load(mConfigValue.nativeKey, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - NativeAd] onAdLoadSuccess");

                mNativeData = data;
                isNativeLoading = false;
                // Success calls showNative without checking any wanted flag, unlike banner and
                // box. A load started by the interstitial fallback or by showNative therefore puts
                // the card up as soon as the data arrives.
                showNative(null, adNativeCallBack);
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - NativeAd] onAdLoadFailed code: " + i + " msg:" + s);
                isNativeLoading = false;
                // A failure goes through AdManager.ins().hideNative() rather than calling this
                // adapter's hideNative directly.
                AdManager.ins().hideNative();
            }
        });
    }

    /**
     * Draws mNativeData as a 360 by 325 unit card in the middle of the screen, or loads when
     * either the ad object or the data is missing. The layout places every element by padding
     * inside one FrameLayout.
     */
    @Override
    public void showNative(ViewGroup adView, final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showNative");
        this.adNativeCallBack = adCallBack;

        if (mNativeAd == null || mNativeData == null) {
            loadNativeAds();
            return;
        }

        mNativeView.removeAllViews();
        MOMUtil.removeSelfFromParent(mNativeView);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //image
        if (!mNativeData.getVideoUrl().isEmpty()) {
            final VideoView videoView = new VideoView(mActivity);
            videoView.setVideoURI(Uri.parse(mNativeData.getVideoUrl()));
            // The video is padded 60 units top and bottom and centred vertically, leaving room for
            // the title strip above and the text row below.
            int paddingTopBottom = (int) (dm.scaledDensity * 60);
            videoView.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            mNativeView.addView(videoView, params);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(0, 0); // muted
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    videoView.stopPlayback();
                    return true;
                }
            });
        } else {
            ImageView imageView = new ImageView(mActivity);
            if (mNativeData.getImageList() != null && !mNativeData.getImageList().isEmpty()) {
                Picasso.with(mActivity).load(mNativeData.getImageList().get(0)).noFade().resize(960, 540).into(imageView);
            } else {
                Picasso.with(mActivity).load(mNativeData.getIconUrl()).noFade().resize(960, 540).into(imageView);
            }
            // Without a video, the image or icon is centred with the same 60-unit vertical
            // padding.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int paddingTopBottom = (int) (dm.scaledDensity * 60);
            imageView.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            mNativeView.addView(imageView);
        }

        //title
        String descStr = mNativeData.getTitle();
        // The title is centred and lifted by a 265-unit bottom padding into the top strip of the
        // 325-unit card. With scaledDensity 3, that is 795 px of padding in a 975 px card, leaving
        // a 180 px strip.
        TextView descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(16);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER);
        int paddingLeftRight = (int) (dm.scaledDensity * 40);
        descView.setPadding(paddingLeftRight, 0, paddingLeftRight, (int) (dm.scaledDensity * 265));
        mNativeView.addView(descView);

        //desc
        descStr = mNativeData.getDesc();
        // The description uses the mirror layout: a 265-unit top padding puts it in the bottom
        // strip, left-aligned, with 80 units kept clear on the right for the button.
        descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(16);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        int paddingLeft = (int) (dm.scaledDensity * 10);
        int paddingRight = (int) (dm.scaledDensity * 80);
        descView.setPadding(paddingLeft, (int) (dm.scaledDensity * 265), paddingRight, 0);
        mNativeView.addView(descView);

        //close button
        ImageView closeButton = new ImageView(mActivity);
        closeButton.setClickable(true);
        // Closing goes through AdManager.ins().hideNative(), the same route a failed load takes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - NativeAd] onAdClose");
                AdManager.ins().hideNative();
            }
        });

        Bitmap closeBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_close.png");
        closeButton.setImageBitmap(closeBmp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The close icon is an 18-unit square in the top-right corner.
        int closeSize = (int) (dm.scaledDensity * 18);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        mNativeView.addView(closeButton, closeParams);

        //button
        TextView buttonView = new TextView(mActivity);
        buttonView.setText(mNativeData.getButtonText());
        buttonView.setTextSize(15);
        buttonView.setTextColor(Color.parseColor("#0B84FF"));
        buttonView.setGravity(Gravity.CENTER);
        // The button is pushed right by a fixed 285-unit left padding and down by 265 units, so it
        // shares the bottom strip with the description inside the 360-unit width.
        paddingLeft = (int) (dm.scaledDensity * 285);
        buttonView.setPadding(paddingLeft, (int) (dm.scaledDensity * 265), 0, 0);
        mNativeView.addView(buttonView);

        //logo ad logo
        ImageView logoView = new ImageView(mActivity);
        Bitmap logoBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_adlogo.png");
        logoView.setImageBitmap(logoBmp);
        logoView.setScaleType(ImageView.ScaleType.FIT_END);
        int logoHeight = (int) (dm.scaledDensity * 18);
        // The logo box is twice as wide as it is tall and sits top-left; with scaledDensity 3 it
        // is 108 by 54 px.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoHeight * 2, logoHeight);
        logoParams.gravity = Gravity.TOP | Gravity.START;
        mNativeView.addView(logoView, logoParams);

        // The card has a white background with corners rounded to a 10-unit radius.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.WHITE);
        bgDrawable.setCornerRadius((int) (dm.scaledDensity * 10));
        mNativeView.setBackground(bgDrawable);

        // With scaledDensity 3, the card is 1080 by 975 px.
        int width = (int) (dm.scaledDensity * 360);
        int height = (int) (dm.scaledDensity * 325);
        FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(width, height);
        nativeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mActivity.addContentView(mNativeView, nativeParams);
        mNativeView.setVisibility(View.VISIBLE);

        //register
        mNativeAd.registerAdView(mNativeView, new NativeAd.NativeAdInteractionListener() {
            // Events go to adNativeCallBack as read when they fire, so a caller routed here by the
            // interstitial fallback receives them too.
            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - NativeAd] onAdClick");
                if (adNativeCallBack != null) adNativeCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - NativeAd] onAdShow");
                if (adNativeCallBack != null) adNativeCallBack.onStart(new JSONObject());
            }
        });
    }

    /**
     * Sends onFinish once and clears the callback, then removes the card and destroys the SDK
     * object whenever the container exists, visible or not. mNativeData is kept, but with
     * mNativeAd null the next showNative loads a fresh ad before drawing.
     */
    @Override
    public void hideNative() {
        if (isDebug) Log.i("AdManager", "[Xiaomi] hideNative");

        if (mNativeView != null) {
            if (adNativeCallBack != null) {
                adNativeCallBack.onFinish(new JSONObject());
                adNativeCallBack = null;
            }
            mNativeView.setVisibility(View.GONE);
            mNativeView.removeAllViews();
            MOMUtil.removeSelfFromParent(mNativeView);
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }
    }

    //-----------------------------------Float--------------------------------------

    @Override
    public void loadFloatAds() {
        // Loads the floating card with the native key, so this slot does nothing whenever
        // nativeKey is empty; otherwise it mirrors loadNativeAds.
        if (!isInit || isFloatLoading || TextUtils.isEmpty(mConfigValue.nativeKey)) {
            isFloatLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadFloatAds");

        //native ad
        if (mFloatView == null) {
            mFloatView = new FrameLayout(mActivity);
            mFloatView.setVisibility(View.GONE);
        }
        if (mFloatAd != null) {
            mFloatAd.destroy();
            mFloatAd = null;
        }

        isFloatLoading = true;
        mFloatAd = new NativeAd();
        mFloatAd.load(mConfigValue.nativeKey, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - FloatAd] onAdLoadSuccess");

                mFloatData = data;
                isFloatLoading = false;
                // Like the native slot, success always shows the card, with no wanted flag to
                // check.
                showFloat(null, adFloatCallBack);
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - FloatAd] onAdLoadFailed code: " + i + " msg:" + s);
                isFloatLoading = false;
                // A failure is routed through AdManager.ins().hideFloat(), as the close button
                // also does.
                AdManager.ins().hideFloat();
            }
        });
    }

    /**
     * Built like showNative at a smaller size: a 320 by 250 unit card anchored at the bottom
     * centre, with a yellow background, 11- and 12-point text, and 215-unit offsets for the text
     * rows.
     */
    @Override
    public void showFloat(ViewGroup adView, final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showFloat");
        this.adFloatCallBack = adCallBack;

        if (mFloatAd == null || mFloatData == null) {
            loadFloatAds();
            return;
        }

        mFloatView.removeAllViews();
        MOMUtil.removeSelfFromParent(mFloatView);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //image
        if (!mFloatData.getVideoUrl().isEmpty()) {
            final VideoView videoView = new VideoView(mActivity);
            videoView.setVideoURI(Uri.parse(mFloatData.getVideoUrl()));
            // Video and image are padded 35 units top and bottom, leaving that much for the title
            // strip and the text row.
            int paddingTopBottom = (int) (dm.scaledDensity * 35);
            videoView.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mFloatView.addView(videoView, params);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(0, 0); // muted
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    videoView.stopPlayback();
                    return true;
                }
            });
        } else {
            ImageView imageView = new ImageView(mActivity);
            if (mFloatData.getImageList() != null && !mFloatData.getImageList().isEmpty()) {
                Picasso.with(mActivity).load(mFloatData.getImageList().get(0)).noFade().resize(960, 540).into(imageView);
            } else {
                Picasso.with(mActivity).load(mFloatData.getIconUrl()).noFade().resize(960, 540).into(imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int paddingTopBottom = (int) (dm.scaledDensity * 35);
            imageView.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            mFloatView.addView(imageView);
        }

        //title
        String descStr = mFloatData.getTitle();
        TextView descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(12);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER);
        int paddingLeftRight = (int) (dm.scaledDensity * 40);
        // The 215-unit bottom padding leaves the title a 35-unit strip at the top of the 250-unit
        // card.
        descView.setPadding(paddingLeftRight, 0, paddingLeftRight, (int) (dm.scaledDensity * 215));
        mFloatView.addView(descView);

        //desc
        descStr = mFloatData.getDesc();
        descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(12);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        int paddingLeft = (int) (dm.scaledDensity * 10);
        int paddingRight = (int) (dm.scaledDensity * 60);
        // The description's 215-unit top padding leaves it the bottom 35 units, with 60 units kept
        // clear on the right.
        descView.setPadding(paddingLeft, (int) (dm.scaledDensity * 215), paddingRight, 0);
        mFloatView.addView(descView);

        //close button
        ImageView closeButton = new ImageView(mActivity);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - FloatAd] onAdClose");
                AdManager.ins().hideFloat();
            }
        });

        Bitmap closeBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_close.png");
        closeButton.setImageBitmap(closeBmp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int closeSize = (int) (dm.scaledDensity * 18);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        mFloatView.addView(closeButton, closeParams);

        //button
        TextView buttonView = new TextView(mActivity);
        buttonView.setText(mFloatData.getButtonText());
        buttonView.setTextSize(11);
        buttonView.setTextColor(Color.parseColor("#0B84FF"));
        buttonView.setGravity(Gravity.CENTER);
        // The button starts 260 units from the left, so its text is centred in the last 60 units
        // of the 320-unit card, the space the description leaves free.
        paddingLeft = (int) (dm.scaledDensity * 260);
        buttonView.setPadding(paddingLeft, (int) (dm.scaledDensity * 215), 0, 0);
        mFloatView.addView(buttonView);

        //logo ad logo
        ImageView logoView = new ImageView(mActivity);
        Bitmap logoBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_adlogo.png");
        logoView.setImageBitmap(logoBmp);
        logoView.setScaleType(ImageView.ScaleType.FIT_END);
        int logoHeight = (int) (dm.scaledDensity * 18);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoHeight * 2, logoHeight);
        logoParams.gravity = Gravity.TOP | Gravity.START;
        mFloatView.addView(logoView, logoParams);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#FDD100"));
        bgDrawable.setCornerRadius((int) (dm.scaledDensity * 10));
        mFloatView.setBackground(bgDrawable);

        // With scaledDensity 3, the floating card is 960 by 750 px.
        int width = (int) (dm.scaledDensity * 320);
        int height = (int) (dm.scaledDensity * 250);
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(width, height);
        floatParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mActivity.addContentView(mFloatView, floatParams);
        mFloatView.setVisibility(View.VISIBLE);

        //register
        mFloatAd.registerAdView(mFloatView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - FloatAd] onAdClick");
                if (adFloatCallBack != null) adFloatCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - FloatAd] onAdShow");
                if (adFloatCallBack != null) adFloatCallBack.onStart(new JSONObject());
            }
        });
    }

    /**
     * Works like hideNative: it acts whenever the container exists, with no visibility check.
     */
    @Override
    public void hideFloat() {
        if (isDebug) Log.i("AdManager", "[Xiaomi] hideFloat");

        if (mFloatView != null) {
            if (adFloatCallBack != null) {
                adFloatCallBack.onFinish(new JSONObject());
                adFloatCallBack = null;
            }
            mFloatView.setVisibility(View.GONE);
            mFloatView.removeAllViews();
            MOMUtil.removeSelfFromParent(mFloatView);
            if (mFloatAd != null) {
                mFloatAd.destroy();
                mFloatAd = null;
            }
        }
    }

    //-----------------------------------Box--------------------------------------

    @Override
    public void loadBoxAds() {
        // Loads the box with the native key. Like the banner, the result is shown, or a retry
        // scheduled, only while isTryShowBox is set.
        if (!isInit || isBoxLoading || TextUtils.isEmpty(mConfigValue.nativeKey)) {
            isBoxLoading = false;
            return;
        }
        if (isDebug) Log.i("AdManager", "[Xiaomi] loadBoxAds");

        //native ad
        if (mBoxView == null) {
            mBoxView = new FrameLayout(mActivity);
            mBoxView.setVisibility(View.GONE);
        }
        if (mBoxAd != null) {
            mBoxAd.destroy();
            mBoxAd = null;
        }

        isBoxLoading = true;
        mBoxAd = new NativeAd();
        mBoxAd.load(mConfigValue.nativeKey, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BoxAd] onAdLoadSuccess");

                mBoxData = data;
                isBoxLoading = false;
                // Data that arrives after hideBox is stored but not shown.
                if (isTryShowBox) {
                    showBox(null, adBoxCallBack);
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (isDebug)
                    Log.i("AdManager", "[Xiaomi - BoxAd] onAdLoadFailed code: " + i + " msg:" + s);
                isBoxLoading = false;
                mBoxAd.destroy();
                mBoxAd = null;

                // The retry goes through the box timer, so it starts BANNER_REFRESH_GAP later.
                if (isTryShowBox) {
                    tryRefreshBox();
                }
            }
        });
    }

    /**
     * Builds a banner-style strip from mBoxData at the bottom of the screen. Unlike showBanner
     * there is no 30-second check here, so a close tap delays only the timer's reloads, not a
     * direct call.
     */
    @Override
    public void showBox(ViewGroup adView, final AdManager.AdCallBack adCallBack) {
        if (isDebug) Log.i("AdManager", "[Xiaomi] showBox");

        isTryShowBox = true;
        this.adBoxCallBack = adCallBack;

        if (mBoxAd == null || mBoxData == null) {
            loadBoxAds();
            return;
        }

        mBoxView.removeAllViews();
        MOMUtil.removeSelfFromParent(mBoxView);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //image
        if (!mBoxData.getVideoUrl().isEmpty()) {
            final VideoView videoView = new VideoView(mActivity);
            videoView.setVideoURI(Uri.parse(mBoxData.getVideoUrl()));
            // As in the banner, a video takes the full strip height at the left edge.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            mBoxView.addView(videoView, params);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(0, 0); // muted
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    videoView.stopPlayback();
                    return true;
                }
            });
        } else {
            ImageView imageView = new ImageView(mActivity);
            if (mBoxData.getImageList() != null && !mBoxData.getImageList().isEmpty()) {
                Picasso.with(mActivity).load(mBoxData.getImageList().get(0)).noFade().resize(960, 540).into(imageView);
            } else {
                Picasso.with(mActivity).load(mBoxData.getIconUrl()).noFade().resize(960, 540).into(imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            mBoxView.addView(imageView);
        }

        //desc or title
        String descStr = mBoxData.getDesc();
        // Shows the description, or the title when the description is empty, with the banner's
        // 120- and 80-unit side paddings.
        if (descStr.isEmpty()) {
            descStr = mBoxData.getTitle();
        }
        TextView descView = new TextView(mActivity);
        descView.setText(descStr);
        descView.setTextSize(15);
        descView.setTypeface(Typeface.DEFAULT_BOLD);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        int paddingLeft = (int) (dm.scaledDensity * 120);
        int paddingRight = (int) (dm.scaledDensity * 80);
        descView.setPadding(paddingLeft, 0, paddingRight, 0);
        mBoxView.addView(descView);

        //close button
        ImageView closeButton = new ImageView(mActivity);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BoxAd] onAdClose");
                mBoxCloseTime = System.currentTimeMillis();
                mBoxView.setVisibility(View.GONE);
                isBoxClosing = true;
            }
        });

        Bitmap closeBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_close.png");
        closeButton.setImageBitmap(closeBmp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int closeSize = (int) (dm.scaledDensity * 17);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        mBoxView.addView(closeButton, closeParams);

        //button
        TextView buttonView = new TextView(mActivity);
        buttonView.setText(mBoxData.getButtonText());
        buttonView.setTextSize(15);
        buttonView.setTextColor(Color.parseColor("#0B84FF"));
        buttonView.setGravity(Gravity.CENTER);
        // The button is pushed into the right-hand 75 units by the same screen-width padding as
        // the banner.
        paddingLeft = dm.widthPixels - (int) (dm.scaledDensity * 75);
        buttonView.setPadding(paddingLeft, 0, 0, 0);
        mBoxView.addView(buttonView);

        //logo ad logo
        ImageView logoView = new ImageView(mActivity);
        Bitmap logoBmp = MOMUtil.getImageFromAssets(mActivity, "mimo_adlogo.png");
        logoView.setImageBitmap(logoBmp);
        logoView.setScaleType(ImageView.ScaleType.FIT_END);
        paddingRight = (int) (dm.scaledDensity * 85);
        paddingLeft = (int) (dm.scaledDensity * 50);
        logoView.setPadding(0, paddingLeft, paddingRight, 0);
        mBoxView.addView(logoView);

        mBoxView.setBackgroundColor(Color.WHITE);
        // Alpha 0.35 applies to the container and all its children, so the whole strip, text and
        // images included, is drawn translucent.
        mBoxView.setAlpha(0.35f);
        // The box is full width and 65 units high, anchored at the bottom centre like the banner,
        // so the two cover the same area when both are shown.
        int bannerHeight = (int) (dm.scaledDensity * 65);
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mActivity.addContentView(mBoxView, bannerParams);
        mBoxView.setVisibility(View.VISIBLE);

        //register
        mBoxAd.registerAdView(mBoxView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onAdClick() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BoxAd] onAdClick");
                if (adBoxCallBack != null) adBoxCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[Xiaomi - BoxAd] onAdShow");
                if (adBoxCallBack != null) adBoxCallBack.onStart(new JSONObject());
            }
        });

        // Each show restarts the box timer with the banner's delay and period.
        tryRefreshBox();
    }

    /**
     * Mirrors hideBanner, except that the timer is stopped after the SDK object is destroyed. A
     * box hidden by its close button is GONE and skips this block, leaving its timer running.
     */
    @Override
    public void hideBox() {
        if (isDebug) Log.i("AdManager", "[Xiaomi] hideBox");

        isTryShowBox = false;
        if (mBoxView != null && mBoxView.getVisibility() == View.VISIBLE) {
            if (adBoxCallBack != null) {
                adBoxCallBack.onFinish(new JSONObject());
                adBoxCallBack = null;
            }
            mBoxView.removeAllViews();
            MOMUtil.removeSelfFromParent(mBoxView);
            mBoxView.setVisibility(View.GONE);
            if (mBoxAd != null) {
                mBoxAd.destroy();
                mBoxAd = null;
            }

            stopRefreshBox();
        }
    }

    /**
     * Box twin of tryRefreshBanner, using the same BANNER_REFRESH_GAP and BANNER_REFRESH_RETRY_GAP
     * constants.
     */
    private void tryRefreshBox() {
        stopRefreshBox();

        mBoxTimer = new Timer();
        mBoxTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no reload within 30 seconds after the user closed the box
                        isBoxClosing = (System.currentTimeMillis() - mBoxCloseTime) <= 30000;
                        if (isBoxClosing) {
                            return;
                        }
                        // A tick while a load is pending only clears isBoxLoading, and the tick
                        // after it starts a new request.
                        loadBoxAds();
                    }
                });
            }
        }, BANNER_REFRESH_GAP, BANNER_REFRESH_RETRY_GAP);
    }

    /**
     * Cancels the box timer and clears the field; does nothing when no timer exists.
     */
    private void stopRefreshBox() {
        if (mBoxTimer != null) {
            mBoxTimer.cancel();
            mBoxTimer = null;
        }
    }

    //-----------------------------------Destroy--------------------------------------

    @Override
    public void onDestroy() {
        // Stops the retry and refresh timers and releases each SDK object that still exists. The
        // fields keep their references.
        if (isDebug) Log.i("AdManager", "[Xiaomi] onDestroy");
        // The base class is torn down first. Both timers are then cancelled before the SDK objects
        // are released, so they schedule no further ticks, and the rewarded object is released
        // with recycle as elsewhere.
        super.onDestroy();
        stopRefreshBanner();
        stopRefreshBox();

        if (mBannerAd != null) {
            mBannerAd.destroy();
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        if (mRewardVideoAd != null) {
            mRewardVideoAd.recycle();
        }

        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        if (mFloatAd != null) {
            mFloatAd.destroy();
        }

        if (mBoxAd != null) {
            mBoxAd.destroy();
        }
    }
}
