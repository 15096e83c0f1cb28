package com.dorrimex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Forwards activity lifecycle, results and permissions to the ad, analytics and MOM singletons.
 */
public class MOMActivityBase extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so UnityPlayer.currentActivity, which getChannelName reads, is
        // set.
        AnalyticsManager.ins().initAnalytics(this, MOM.ins().getChannelName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.ins().onResume();
        AnalyticsManager.ins().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.ins().onPause();
        AnalyticsManager.ins().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MOM.ins().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MOM.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // When AdManager reports the key as handled, it is reported handled to the system too.
        if (!AdManager.ins().onKeyDown(keyCode, keyEvent)) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Managers are torn down after the Unity activity has finished its own destroy.
        super.onDestroy();

        AdManager.ins().onDestroy();
        AnalyticsManager.ins().onDestroy();
    }
}
