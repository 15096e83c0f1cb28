/*
 * Default config adapter that subclasses override: initConfig keeps the Activity for later use,
 * and fetch does nothing, so a plain instance never calls its callback.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;

import com.dorrimex.config.ConfigManager;

public class ConfigBaseAdapter {
    protected static final String TOP_TAG = "ConfigManager";

    //初始化状态
    protected boolean isInit = false;

    protected boolean isDebug = false;

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    //当前的Activity
    protected Activity mActivity;

    public ConfigManager.ConfigCallBack configCallBack;

    public String configName() {
        return "Base";
    }

    public void initConfig(Activity activity) {
        this.mActivity = activity;
    }

    public void fetch(ConfigManager.ConfigCallBack configCallBack) {

    }
}
