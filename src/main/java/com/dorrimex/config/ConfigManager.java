/*
 * Single shared hub that passes remote-config init and fetch calls on to each registered
 * ConfigBaseAdapter, in the order they were added. Adapters must be added before initConfig runs,
 * or they are never initialized.
 */
package com.dorrimex.config;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.config.adapter.ConfigBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigManager {

    private static final String TOP_TAG = "ConfigManager";

    private boolean isDebug = false;

    private static ConfigManager _ins;
    private List<ConfigBaseAdapter> mAdapters;

    //单例
    public static ConfigManager ins() {
        if(_ins == null) {
            // The adapter list is created together with the instance, so addAdapter can be called
            // the first time ins() is used.
            _ins = new ConfigManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    //添加用户Adapter
    public void addAdapter(ConfigBaseAdapter configBaseAdapter) {
        mAdapters.add(configBaseAdapter);
    }

    public void setDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }

    public void initConfig(Activity activity) {
        if(isDebug)
            Log.i(TOP_TAG, "initConfig");

        // Replaced by the manifest's debuggable flag, so a setDebug value chosen earlier only
        // affects the log line above. The flag is not passed on to the adapters.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        for (ConfigBaseAdapter mAdapter : mAdapters) {
            mAdapter.initConfig(activity);
        }
    }

    public void fetch(ConfigCallBack configCallBack) {
        if(isDebug)
            Log.i(TOP_TAG, "fetch");

        for (ConfigBaseAdapter mAdapter : mAdapters) {
            // Each adapter gets the same callback, so with several adapters it may be called once
            // per adapter.
            mAdapter.fetch(configCallBack);
        }
    }

    public interface ConfigCallBack {
        void onComplete(JSONObject config);
        void onFailed();
    }
}
