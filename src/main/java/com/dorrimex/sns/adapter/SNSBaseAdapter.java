/*
 * Holds the state that sign-in adapters share: the debug flag, the host activity, the init flag
 * and the callback. Subclasses override initSNS and call this version first so that mActivity is
 * kept. They also override connect and onActivityResult, which do nothing here.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;

import com.dorrimex.sns.SNSManager;

public class SNSBaseAdapter {
    protected static final String TOP_TAG = "SNSManager";

    protected boolean isDebug = false;

    protected Activity mActivity;
    protected boolean isInit = false;
    public SNSManager.SNSCallBack snsCallBack;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void initSNS(Activity act) {
        mActivity = act;
    }

    public String snsName() {
        return "Base";
    }

    public void connect(SNSManager.SNSCallBack scb) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
