// Stand-in for the Mimo ad SDK's native ad (the SDK is not served to this build). A test may make
// loads fail with failLoads.
package com.miui.zeus.mimo.sdk;

import android.util.Log;
import android.view.View;

public class NativeAd {
    public static boolean failLoads = false;

    private View adView;

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData data);

        void onAdLoadFailed(int code, String msg);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }

    public void load(final String slot, final NativeAdLoadListener listener) {
        final boolean fail = failLoads;
        Log.i(MimoSdk.TAG, "NativeAd load " + slot + (fail ? " -> failed" : ""));
        MimoSdk.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onAdLoadFailed(-1, "no fill");
                } else {
                    listener.onAdLoadSuccess(new NativeAdData(slot));
                }
            }
        });
    }

    public void registerAdView(View view, final NativeAdInteractionListener listener) {
        adView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        listener.onAdShow();
    }

    public void destroy() {
        if (adView != null) {
            adView.setOnClickListener(null);
            adView = null;
        }
    }
}
