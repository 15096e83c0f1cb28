package com.dorrimex.analytics.adapter;

import android.app.Activity;

import java.util.HashMap;

/**
 * Base for analytics back ends. The defaults do nothing; subclasses call super.initAnalytics first
 * so that mActivity is kept.
 */
public class AnalyticsBaseAdapter {
    //初始化状态
    protected boolean isInit = false;

    /**
     * Set by AnalyticsManager from the app's debuggable flag, just before initAnalytics.
     */
    protected boolean isDebug = false;

    //当前的Activity
    protected Activity mActivity;

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public String analyticsName() {
        return "Base";
    }

    public void initAnalytics(Activity activity, String channel) {
        this.mActivity = activity;
    }

    public void reportEvent(String event, HashMap<String, Object> params) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
