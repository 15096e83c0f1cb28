package com.synevik.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * reportEvent reaches Adjust, Firebase and ThinkingData, each by its own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEventTest {
    /**
     * %s is inserted raw as the JSON number: "0.25" gives "revenue":0.25.
     */
    private static final String IAA = "{\"iaa\":{\"sdk\":\"mimo\",\"ad_network\":\"xiaomi\",\"ad_type\":\"reward\","
            + "\"ad_unit_name\":\"video1\",\"currency\":\"USD\",\"revenue\":%s}}";
    private static final String IAP = "{\"iap\":{\"item\":\"gems\",\"orderId\":\"o-1\",\"currency\":\"CNY\",\"amount\":6}}";

    private AppActivity activity;
    private FirebaseAnalytics firebase;
    private ThinkingAnalyticsSDK thinking;

    @Before
    public void start() throws Exception {
        // Thresholds run from top-50 (0.1) up to top-10 (0.5). The one-day cumulative ad revenue
        // logs each one the first time it passes it.
        Apps.template("{\"revenue_top_50_threshold\":0.1,\"revenue_top_40_threshold\":0.2,"
                + "\"revenue_top_30_threshold\":0.3,\"revenue_top_20_threshold\":0.4,\"revenue_top_10_threshold\":0.5}");
        activity = Apps.startApp();
        MOM.ins().init(1);
        Apps.idle();
        firebase = FirebaseAnalytics.getInstance(activity);
        // The test relies on this returning the same instance the app tracks through, so the app's
        // events appear in thinking.events.
        thinking = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(activity, "f0a1c2d3e4f5a6b7c8d9e0f1a2b3c4d5", null));
        // Cleared after init so the lists hold only what the call under test sends.
        firebase.events.clear();
        thinking.events.clear();
        Adjust.events.clear();
    }

    private List<String> firebaseNames() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : firebase.events) {
            names.add(e.name);
        }
        return names;
    }

    private JSONObject lastThinking() throws Exception {
        // Throws if nothing has been tracked.
        return thinking.events.get(thinking.events.size() - 1);
    }

    @Test
    public void plainEventReachesEveryBackEnd() throws Exception {
        MOM.ins().reportEvent("video_show", "{\"level\":3,\"score\":1.5,\"mode\":\"hard\",\"win\":true}");
        assertEquals("vs1tok", Adjust.events.get(0).eventToken);
        Bundle params = firebase.events.get(0).params;
        assertEquals("video_show", firebase.events.get(0).name);
        // Values keep their JSON types in the Bundle: 3 as an int, 1.5 as a double, true as a
        // boolean.
        assertEquals(3, params.getInt("level"));
        assertEquals(1.5, params.getDouble("score"), 0);
        assertEquals("hard", params.getString("mode"));
        assertTrue(params.getBoolean("win"));
        JSONObject track = lastThinking();
        assertEquals("video_show", track.getString("#event_name"));
        assertEquals("hard", track.getJSONObject("properties").getString("mode"));
        // The cluster region is "SG" on every ThinkingData event here, whatever the payload holds.
        assertEquals("SG", track.getJSONObject("properties").getString("ta_cluster_region"));

        // An event with no token of its own goes to Adjust under its name.
        MOM.ins().reportEvent("level_up", "{}");
        assertEquals("level_up", Adjust.events.get(1).eventToken);
    }

    @Test
    public void badJsonIsDropped() {
        // Payload text that is not JSON reaches no back end at all, not even Adjust.
        MOM.ins().reportEvent("video_show", "not json");
        assertTrue(Adjust.events.isEmpty());
        assertTrue(firebase.events.isEmpty());
        assertTrue(thinking.events.isEmpty());
    }

    @Test
    public void userPropertiesAreSetNotTracked() throws Exception {
        // The name UserProperty is handled specially: each key is set as a user property in
        // Firebase and ThinkingData, and no event is tracked.
        MOM.ins().reportEvent("UserProperty", "{\"vip\":\"gold\"}");
        assertEquals("gold", firebase.userProperties.get("vip"));
        assertEquals("gold", thinking.userProperties.getString("vip"));
        assertTrue(firebase.events.isEmpty());
        assertTrue(thinking.events.isEmpty());
    }

    @Test
    public void purchaseCarriesRevenue() throws Exception {
        // amount 6 in CNY becomes Adjust revenue 6.0. The orderId is set on the event and again as
        // the trans_id callback parameter.
        MOM.ins().reportEvent("purchase", IAP);
        AdjustEvent adjust = Adjust.events.get(0);
        assertEquals(6.0, adjust.revenue, 0);
        assertEquals("CNY", adjust.currency);
        assertEquals("o-1", adjust.orderId);
        assertEquals("o-1", adjust.callbackParameters.get("trans_id"));
        JSONObject track = lastThinking();
        assertEquals("In_App_Purchase", track.getString("#event_name"));
        JSONObject props = track.getJSONObject("properties");
        assertEquals("gems", props.getString("item_id"));
        assertEquals("o-1", props.getString("transaction_id"));
        assertEquals(6.0, props.getDouble("value"), 0);
        assertEquals("US", props.getString("ta_local_region"));
    }

    @Test
    public void adRevenueLogsImpressionsThresholdsAndRoas() throws Exception {
        MOM.ins().reportEvent("ad_revenue", String.format(IAA, "0.25"));
        AdjustEvent adjust = Adjust.events.get(0);
        assertEquals(0.25, adjust.revenue, 0);
        assertEquals("xiaomi", adjust.callbackParameters.get("ad_network"));
        JSONObject track = lastThinking();
        assertEquals("Ad_Impression", track.getString("#event_name"));
        assertEquals("video1", track.getJSONObject("properties").getString("ad_unit_name"));

        // 0 -> 0.25 passes the top-50 (0.1) and top-40 (0.2) thresholds, each logged once; each
        // T-ROAS cache passes its threshold and starts again from 0.
        List<String> names = firebaseNames();
        assertEquals("Ad_Impression_Revenue", names.get(0));
        assertEquals("iaa_revenue", names.get(1));
        assertEquals(1, count(names, "revenue_one_day_top_50_percent"));
        assertEquals(1, count(names, "AdLTV_OneDay_Top40Percent"));
        assertEquals(0, count(names, "revenue_one_day_top_30_percent"));
        assertEquals(1, count(names, "Total_Ads_Revenue_001"));
        assertEquals(1, count(names, "Total_Ads_Revenue_01"));
        assertEquals("ad_impression", names.get(names.size() - 1));
        assertEquals("mimo", firebase.events.get(0).params.getString("ad_platform"));

        firebase.events.clear();
        // The one-day total goes from 0.25 to 0.31 and passes only top-30 (0.3). The 0.05 cache
        // goes from 0 past 0.05; the 0.1 cache stops at 0.06 and logs nothing.
        MOM.ins().reportEvent("ad_revenue", String.format(IAA, "0.06"));
        names = firebaseNames();
        assertEquals(1, count(names, "revenue_one_day_top_30_percent"));
        assertEquals(0, count(names, "revenue_one_day_top_40_percent"));
        assertEquals(1, count(names, "Total_Ads_Revenue_005"));
        assertEquals(0, count(names, "Total_Ads_Revenue_01"));

        // Last updated yesterday: the one-day total starts again, so 0 -> 0.1 passes top-50 only.
        MOMUtil.saveLong(activity, "one_day_cum_revenue_updated_at", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        firebase.events.clear();
        MOM.ins().reportEvent("ad_revenue", String.format(IAA, "0.1"));
        names = firebaseNames();
        // 0 + 0.1 equals the top-50 threshold and still logs it, so reaching a threshold exactly
        // counts as passing it.
        assertEquals(1, count(names, "revenue_one_day_top_50_percent"));
        assertEquals(0, count(names, "revenue_one_day_top_20_percent"));
    }

    @Test
    public void malformedRevenueStillTracksTheEvent() throws Exception {
        MOM.ins().reportEvent("purchase", "{\"iap\":{\"item\":\"gems\"}}");
        // With no amount or currency, Adjust revenue stays null but the event is still sent.
        assertNull(Adjust.events.get(0).revenue);
        // The ThinkingData event keeps its own name and the fields set before the failure.
        assertEquals("purchase", lastThinking().getString("#event_name"));
        assertEquals("gems", lastThinking().getJSONObject("properties").getString("item_id"));
    }

    /**
     * Counts exact name matches only.
     */
    private static int count(List<String> names, String name) {
        int n = 0;
        for (String s : names) {
            if (s.equals(name)) n++;
        }
        return n;
    }
}
