// Stand-in for the Mimo ad SDK (not served to this build; ads come from the ad network): init
// answers success, loads answer through their listeners on the main thread, ads are drawn here.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MimoSdk {
    static final String TAG = "MimoSdk";

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final InitCallback callback) {
        Log.i(TAG, "init");
        post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
