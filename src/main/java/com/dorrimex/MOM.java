package com.dorrimex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xiaomi channel binding on top of MOMBase: it overrides config, init, login and exit, and
 * everything else falls through to the base behaviour.
 */
public class MOM extends MOMBase {
    protected static final String TYPE_NAME = "xiaomi";

    @Override
    public JSONObject getConfig() {
        // Stays null only if a put throws, and callers then pass a null config onward.
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("TypeName", TYPE_NAME);
            ret.put("IAPEnable", false);
            ret.put("IAAEnable", true);
            ret.put("LeaderboardEnable", false);
            ret.put("EmailEnable", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void doInit(int cb) {
        super.doInitBase();
        doLogin(cb);
    }

    public void doLogin(int cb) {
        // Without the Xiaomi game service installed, login is skipped and the base init reports
        // back with config but no LoginData.
        if(!MOMUtil.checkAppInstalled(UnityPlayer.currentActivity, "com.xiaomi.gamecenter.sdk.service")){
            super.doInit(cb);
            return;
        }

        try {
            // Read before login so the app id metadata is at hand inside the listener; a missing
            // package lands in the catch and cb never fires.
            final ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                    try {
                        JSONObject ret = new JSONObject().put("Config", getConfig());
                        // Only code 0 counts as success; any other code restarts login, so a user
                        // who keeps cancelling keeps seeing the prompt and cb waits.
                        if (i == 0) {
                            JSONObject loginData = new JSONObject();
                            loginData.put("type", TYPE_NAME);
                            // Throws if the mi.app.id metadata is absent, since get returns null
                            // before toString.
                            loginData.put("appid", appInfo.metaData.get("mi.app.id").toString());
                            loginData.put("openid", miAccountInfo.getUid());
                            loginData.put("token", miAccountInfo.getSessionId());
                            loginData.put("name", miAccountInfo.getNikename());
                            ret.put("LoginData", loginData);
                            doCallback(cb, ret);
                        } else {
                            doLogin(cb);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doExit() {
        MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
            @Override
            public void onExit(int i) {
                // Only exit code 10001 closes the activity; any other code leaves the game
                // running.
                if (i == 10001) {
                    UnityPlayer.currentActivity.finish();
                }
            }
        });
    }
}
