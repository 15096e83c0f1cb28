package com.dorrimex.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.analytics.adapter.AnalyticsBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazy singleton without locking, so it assumes first use happens on one thread.
 */
public class AnalyticsManager {
    private static final String TOP_TAG = "AnalyticsManager";

    private boolean isDebug = false;

    private static AnalyticsManager _ins;
    private List<AnalyticsBaseAdapter> mAdapters;

    //单例
    public static AnalyticsManager ins() {
        if(_ins == null) {
            _ins = new AnalyticsManager();
            // The list is created together with the instance, so addAdapter always finds it.
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    //添加用户Adapter
    public void addAdapter(AnalyticsBaseAdapter analyticsBaseAdapter) {
        // Adapters are called in the order added. An adapter added twice is called twice. One
        // added after initAnalytics never gets setDebug or initAnalytics.
        mAdapters.add(analyticsBaseAdapter);
    }

    public void initAnalytics(Activity activity, String channel) {
        // isDebug is still false on the first call, so this logs only when init runs again.
        if(isDebug)
            Log.i(TOP_TAG, "initAnalytics : " + channel);
        // Debug logging follows the app's debuggable flag from here on.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        for (AnalyticsBaseAdapter mAdapter : mAdapters) {
            mAdapter.setDebug(isDebug);
            mAdapter.initAnalytics(activity, channel);
        }
    }

    public void reportEvent(String event, HashMap<String, Object> params) {
        if(isDebug)
            Log.i(TOP_TAG, "reportEvent : " + event);
        for (AnalyticsBaseAdapter mAdapter : mAdapters) {
            mAdapter.reportEvent(event, params);
        }
    }

    public void onResume() {
        for (AnalyticsBaseAdapter mAdapter : mAdapters) {
            mAdapter.onResume();
        }
    }

    public void onPause() {
        for (AnalyticsBaseAdapter mAdapter : mAdapters) {
            mAdapter.onPause();
        }
    }

    public void onDestroy() {
        for (AnalyticsBaseAdapter mAdapter : mAdapters) {
            mAdapter.onDestroy();
        }
    }
}
