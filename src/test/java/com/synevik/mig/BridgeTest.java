package com.synevik.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;

import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The Unity bridge's calls on AppActivity, with a MOMBridge set.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppActivity activity;
    private Apps.Bridge bridge;

    /**
     * loginCodes and exitCode belong to the instance returned by getInstance, so they are reset
     * before the app starts. The bridge is set only afterwards, so start-up callbacks are not
     * recorded.
     */
    @Before
    public void start() throws Exception {
        Apps.template("{\"greeting\":\"hi\",\"level_cap\":30}");
        MiCommplatform.getInstance().loginCodes.clear();
        // Set so that a plain exit finishes the activity, as exitFinishesOnlyOn10001 shows.
        MiCommplatform.getInstance().exitCode = 10001;
        activity = Apps.startApp();
        bridge = Apps.bridge();
    }

    @Test
    public void initWithoutGameServiceAnswersConfig() throws Exception {
        MOM.ins().init(7);
        Apps.idle();
        JSONObject ret = bridge.callback(7);
        assertEquals("xiaomi", ret.getJSONObject("Config").getString("TypeName"));
        assertFalse(ret.getJSONObject("Config").getBoolean("IAPEnable"));
        assertFalse(ret.has("LoginData"));
        // Remote config values come back as strings: the 30 in the template is reported as "30".
        assertTrue(bridge.calls.contains("Config.Update {\"greeting\":\"hi\",\"level_cap\":\"30\"}"));
    }

    @Test
    public void initWithGameServiceLogsInAndRetriesOtherCodes() throws Exception {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.xiaomi.gamecenter.sdk.service";
        // A package with this name installed is what sends init down the login path. Without it,
        // LoginData is absent, as in the test above.
        shadowOf(activity.getPackageManager()).installPackage(service);
        // Queued login codes are used up in order. -102 is answered first and the login is tried
        // again, so the queue ends empty.
        MiCommplatform.getInstance().loginCodes.add(-102);

        MOM.ins().init(8);
        Apps.idle();
        assertTrue(MiCommplatform.getInstance().loginCodes.isEmpty());
        JSONObject ret = bridge.callback(8);
        assertEquals("xiaomi", ret.getJSONObject("Config").getString("TypeName"));
        JSONObject login = ret.getJSONObject("LoginData");
        assertEquals("xiaomi", login.getString("type"));
        assertEquals("#2882303761500000000", login.getString("appid"));
        assertFalse(login.getString("openid").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        assertTrue(login.getString("name").startsWith("Player"));
    }

    @Test
    public void exitFinishesOnlyOn10001() {
        MiCommplatform.getInstance().exitCode = 10002;
        MOM.ins().exit();
        assertFalse(activity.isFinishing());
        MiCommplatform.getInstance().exitCode = 10001;
        MOM.ins().exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelNameFallsBackToZero() throws Exception {
        assertEquals("xiaomi", MOM.ins().getChannelName());
        // Removing CHANNEL_NAME from the installed package's meta-data is enough to make the name
        // fall back to "0".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("CHANNEL_NAME");
        assertEquals("0", MOM.ins().getChannelName());
    }

    @Test
    public void purchaseCallsAnswerEmptyAtOnce() {
        MOM.ins().purchases("gem_pack", 1);
        MOM.ins().consumable("gem_pack", 2);
        MOM.ins().queryPurchases("", 3);
        MOM.ins().checkSubscription("vip", 4);
        // Each call answers at once, with no idle, and exactly once, with an empty payload such as
        // "1 ". That is why contains() is used instead of bridge.callback.
        assertEquals(4, bridge.calls.size());
        for (int cb = 1; cb <= 4; cb++) {
            assertTrue(bridge.calls.contains(cb + " "));
        }
    }

    @Test
    public void reviewOpensTheMarketPage() {
        MOM.ins().review();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.synevik.mig", intent.getDataString());

        // With no store app on the device, the request is dropped and the app keeps running.
        shadowOf(activity.getApplication()).checkActivities(true);
        MOM.ins().review();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateAdsConfigStoresRemoveAds() {
        MOM.ins().updateAdsConfig("{\"IsRemoveAds\":true}");
        assertEquals("true", MOMUtil.loadDataforKey(activity, "AD_REMOVE"));
        // A payload without IsRemoveAds leaves the stored value as it was.
        MOM.ins().updateAdsConfig("{\"Other\":1}");
        assertEquals("true", MOMUtil.loadDataforKey(activity, "AD_REMOVE"));
        MOM.ins().updateAdsConfig("{\"IsRemoveAds\":false}");
        assertEquals("false", MOMUtil.loadDataforKey(activity, "AD_REMOVE"));
    }

    @Test
    public void vibratorVibratesOnce() {
        MOM.ins().vibrator(250, 128);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
    }
}
