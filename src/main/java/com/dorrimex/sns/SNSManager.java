/*
 * Single shared hub that sends social-login requests to registered SNSBaseAdapter instances chosen
 * by snsName, and passes every activity result to all of them. initSNS should run before connect
 * so each adapter has its Activity.
 */
package com.dorrimex.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.sns.adapter.SNSBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SNSManager {
    private static final String TOP_TAG = "SNSManager";

    private boolean isDebug = false;

    private static SNSManager _ins;
    private List<SNSBaseAdapter> mAdapters;

    //单例
    public static SNSManager ins() {
        if(_ins == null) {
            _ins = new SNSManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    //添加用户Adapter
    public void addAdapter(SNSBaseAdapter snsBaseAdapter) {
        mAdapters.add(snsBaseAdapter);
    }

    public void setDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }

    public void initSNS(Activity activity) {
        if(isDebug)
            Log.i(TOP_TAG, "initSNS");
        // Replaced by the manifest's debuggable flag, so setDebug only matters for the log line
        // above.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        for (SNSBaseAdapter mAdapter : mAdapters) {
            mAdapter.initSNS(activity);
        }
    }

    public void connect(String snsName,SNSCallBack snsCallBack) {
        if(isDebug)
            Log.i(TOP_TAG, "connect");

        //如果社交渠道为空，则直接回调未登录
        if(mAdapters.size() <= 0) {
            snsCallBack.onConnect(null);
        } else {
            boolean found = false;
            // Each adapter whose name matches is connected, so two adapters with the same name
            // would both answer the same callback.
            for (SNSBaseAdapter mAdapter : mAdapters) {
                if(mAdapter.snsName().equals(snsName)){
                    found = true;
                    mAdapter.connect(snsCallBack);
                }
            }
            // No adapter of that name: answered as not logged in, like an empty list.
            if(!found) {
                snsCallBack.onConnect(null);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isDebug)
            Log.i(TOP_TAG, "onActivityResult");
        // Each adapter receives every result whatever the requestCode, and must pick out its own.
        for (SNSBaseAdapter mAdapter : mAdapters) {
            mAdapter.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * onConnect receives null when there is no login.
     */
    public interface SNSCallBack {
        void onConnect(JSONObject snsData);
    }
}
