// Stand-in for the Mimo ad SDK's reward video (the SDK is not served to this build): showAd opens
// a plain full-screen ad; a tap reports a click, its Close button reports onVideoComplete,
// onReward and onAdDismissed. A test may make loads fail with failLoads, and shows with failShows.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.util.Log;

public class RewardVideoAd {
    public static boolean failLoads = false;
    public static boolean failShows = false;

    private String slot;
    private final FullScreenAd screen = new FullScreenAd();

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoSkip();

        void onVideoComplete();

        void onPicAdEnd();

        void onReward();
    }

    public void loadAd(String slot, final RewardVideoLoadListener listener) {
        this.slot = slot;
        final boolean fail = failLoads;
        Log.i(MimoSdk.TAG, "RewardVideoAd load " + slot + (fail ? " -> failed" : ""));
        MimoSdk.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onAdLoadFailed(-1, "no fill");
                } else {
                    listener.onAdRequestSuccess();
                    listener.onAdLoadSuccess();
                }
            }
        });
    }

    public void showAd(Activity activity, final RewardVideoInteractionListener listener) {
        if (failShows) {
            Log.i(MimoSdk.TAG, "RewardVideoAd show " + slot + " -> failed");
            listener.onAdFailed("render failed");
            return;
        }
        screen.show(activity, "Reward video " + slot, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward();
                listener.onAdDismissed();
            }
        });
        listener.onAdPresent();
        listener.onVideoStart();
    }

    public void recycle() {
        screen.dismiss();
    }
}
