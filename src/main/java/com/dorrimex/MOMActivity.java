package com.dorrimex;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class MOMActivity extends MOMActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before the base onCreate so the Xiaomi platform is told of consent before
        // analytics start.
        MiCommplatform.getInstance().onUserAgreed(this);
        super.onCreate(savedInstanceState);
        // Ads start here without waiting for the login that init triggers.
        MOM.ins().doInitAds();
    }
}
