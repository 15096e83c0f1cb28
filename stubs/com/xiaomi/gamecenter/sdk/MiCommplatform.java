// Stand-in for the Xiaomi game-centre SDK (not served to this build; its login and exit belong to
// the game-centre app on the device). Consent is recorded; login answers at once with a local
// player's account; exit answers 10001. A test may queue other login codes and set the exit code.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;

    public boolean userAgreed = false;
    /** Codes the next logins answer, in order; 0 once they are used up. */
    public final Deque<Integer> loginCodes = new ArrayDeque<>();
    public int exitCode = 10001;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Integer next = loginCodes.poll();
        int code = next == null ? 0 : next;
        MiAccountInfo account = null;
        if (code == 0) {
            // The local player keeps one uid per install; each login opens a new session.
            SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
                prefs.edit().putString("uid", uid).apply();
            }
            account = new MiAccountInfo(uid, UUID.randomUUID().toString(), "Player" + uid.substring(0, 4));
        }
        Log.i(TAG, "miLogin -> " + code);
        listener.finishLoginProcess(code, account);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "miAppExit -> " + exitCode);
        listener.onExit(exitCode);
    }
}
