// Stand-in for the Mimo ad SDK's interstitial (the SDK is not served to this build): show opens a
// plain full-screen ad; a tap reports a click, its Close button reports onAdClosed. A test may make
// loads fail with failLoads.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
    public static boolean failLoads = false;

    private String slot;
    private final FullScreenAd screen = new FullScreenAd();

    public interface InterstitialAdLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int code, String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

    public void loadAd(String slot, final InterstitialAdLoadListener listener) {
        this.slot = slot;
        final boolean fail = failLoads;
        Log.i(MimoSdk.TAG, "InterstitialAd load " + slot + (fail ? " -> failed" : ""));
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

    public void show(Activity activity, final InterstitialAdInteractionListener listener) {
        screen.show(activity, "Interstitial ad " + slot, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
        listener.onAdShow();
    }

    public void destroy() {
        screen.dismiss();
    }
}
