/*
 * Firebase Remote Config adapter that adds itself to ConfigManager in its static initializer.
 * initConfig gets the Remote Config instance and applies settings. fetch needs initConfig to have
 * run first; it fetches and activates values, copies each one into a JSONObject as a string, and
 * passes it to the stored callback.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;
import android.util.Log;

import com.dorrimex.config.ConfigManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import org.json.JSONObject;

public class GoogleAdapter extends ConfigBaseAdapter {

    static {
        //组册Adapter
        ConfigManager.ins().addAdapter(new GoogleAdapter());
    }

    private static final String TAG = "Google";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public String configName() {
        return TAG;
    }

    public GoogleAdapter() {

    }

    @Override
    public void initConfig(Activity activity) {
        super.initConfig(activity);

        if(isDebug)
            Log.i(TOP_TAG, "[Google] initConfig");

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 60 * 60 gives a fetch timeout of 3600 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(60 * 60)
                .build();
        // The settings task is started but not waited on.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        isInit = true;
    }

    @Override
    public void fetch(ConfigManager.ConfigCallBack configCallBack) {
        if(isDebug)
            Log.i(TOP_TAG, "[Google] fetch");

        if(!isInit) {
            // Logged even when debug is off.
            Log.i(TOP_TAG, "[Google] Not Init");
            return;
        }

        // Kept on the instance, and the listener reads the field when it fires, so if a second
        // fetch starts before the first completes, both results go to the newer callback.
        this.configCallBack = configCallBack;

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {

                            try {
                                JSONObject json = new JSONObject();
                                Map<String, FirebaseRemoteConfigValue> configValues = mFirebaseRemoteConfig.getAll();

                                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : configValues.entrySet()) {
                                    // Every value is stored as a string, so a boolean or number
                                    // comes through as text such as "true" or "30".
                                    json.put(entry.getKey(), entry.getValue().asString());
                                }

                                if(GoogleAdapter.this.configCallBack != null) {
                                    GoogleAdapter.this.configCallBack.onComplete(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if(GoogleAdapter.this.configCallBack != null) {
                                GoogleAdapter.this.configCallBack.onFailed();
                            }
                        }
                    }
                });
    }
}
