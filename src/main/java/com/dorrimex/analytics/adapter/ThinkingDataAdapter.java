/*
 * Reads a ThinkingData app id from the app's manifest metadata, starts the ThinkingData SDK
 * against a receiver picked by device region, and forwards events to it. The class adds an
 * instance of itself to AnalyticsManager in its static initializer, so that happens once the class
 * is loaded. initAnalytics must finish fully, which sets isInit, before reportEvent does anything.
 * The local and cluster region go onto the SDK as super properties and into Adjust session
 * callback parameters, with the ThinkingData distinct id. reportEvent sends "UserProperty" to user
 * properties and rewrites purchase ("iap") and ad-revenue ("iaa") payloads into events with fixed
 * field names.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.dorrimex.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataAdapter extends AnalyticsBaseAdapter {

    static {
        //组册Adapter
        AnalyticsManager.ins().addAdapter(new ThinkingDataAdapter());
    }

    private static final String TAG = "ThinkingData";

    private ThinkingAnalyticsSDK mThinkingAnalytics;

    public ThinkingDataAdapter() {

    }

    @Override
    public String analyticsName() {
        return TAG;
    }

    @Override
    public void initAnalytics(Activity activity, String channel) {
        super.initAnalytics(activity, channel);

        if(isDebug)
            Log.i("AnalyticsManager","[ThinkingData] Init Analytics");

        String thinkingId = "";
        try {
            Bundle bundle = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // If the manifest has no metadata bundle or no such key, the NullPointerException is
            // caught, thinkingId stays empty, and the method returns below without setting isInit,
            // so reportEvent stays a no-op.
            thinkingId = bundle.get("thinkingdata.sdk.appid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(thinkingId)){
            if(isDebug)
                Log.i("AnalyticsManager", "[ThinkingData] Init Failed - AppID:"+thinkingId);

            return;
        }

        // Maps a country code to a receiver cluster: "IN" and "RU" have their own, and each listed
        // European country, "GB" included, maps to "EU"; for example "FR" gives "EU".
        Map<String, String> regionMap = new HashMap<String, String>() {{
            put("IN", "IN");
            put("RU", "RU");
            put("IE", "EU");
            put("EE", "EU");
            put("AT", "EU");
            put("BG", "EU");
            put("BE", "EU");
            put("PL", "EU");
            put("DK", "EU");
            put("DE", "EU");
            put("FR", "EU");
            put("FI", "EU");
            put("NL", "EU");
            put("CZ", "EU");
            put("HR", "EU");
            put("LV", "EU");
            put("LT", "EU");
            put("RO", "EU");
            put("LU", "EU");
            put("MT", "EU");
            put("PT", "EU");
            put("SE", "EU");
            put("CY", "EU");
            put("SK", "EU");
            put("SI", "EU");
            put("HU", "EU");
            put("ES", "EU");
            put("GR", "EU");
            put("IT", "EU");
            put("GB", "EU");
        }};

        Map<String, String> serverUrlMap = new HashMap<String, String>() {{
            put("SG", "https://ta-receiver-sgp.g.mi.com");
            put("IN", "https://ta-receiver-mb.g.mi.com");
            put("EU", "https://ta-receiver-eu.g.mi.com");
            put("RU", "https://ta-receiver-rus.g.mi.com");
        }};

        String localRegion = ThinkingAnalyticsSDK.getLocalRegion();
        // A code not in the map, or a null code, gives null here and falls back to "SG"; for
        // example "US" gives "SG".
        String clusterRegion = regionMap.get(localRegion);
        if (clusterRegion == null) {
            clusterRegion = "SG";
        }

        // serverUrlMap has a URL for each cluster regionMap or the fallback can yield (IN, RU, EU,
        // SG), so this lookup is never null.
        TDConfig config = TDConfig.getInstance(activity, thinkingId, serverUrlMap.get(clusterRegion));
        mThinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(config);

        JSONObject userProperty = new JSONObject();
        try {
            userProperty.put("Language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mThinkingAnalytics.user_set(userProperty);

        JSONObject publicProperty = new JSONObject();
        try {
            publicProperty.put("ta_local_region",localRegion);
            publicProperty.put("ta_cluster_region",clusterRegion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mThinkingAnalytics.setSuperProperties(publicProperty);

        // These calls must come after sharedInstance, since the distinct id is read from the
        // running SDK; they let Adjust sessions carry the same region and id as the ThinkingData
        // events.
        com.adjust.sdk.Adjust.addSessionCallbackParameter("ta_local_region",localRegion);
        com.adjust.sdk.Adjust.addSessionCallbackParameter("ta_cluster_region",clusterRegion);
        com.adjust.sdk.Adjust.addSessionCallbackParameter("ta_distinct_id",mThinkingAnalytics.getDistinctId());

        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        mThinkingAnalytics.enableAutoTrack(eventTypeList);

        // Set only after every setup step above has run; each early exit leaves it false.
        isInit = true;

        if(isDebug)
            Log.i("AnalyticsManager", "[ThinkingData] Init Success - DeviceID:"+mThinkingAnalytics.getDeviceId());
    }

    @Override
    public void reportEvent(String eventId, HashMap<String, Object> params) {
        // params is dereferenced on every path past this check, so callers must pass a non-null
        // map once the adapter is initialized.
        if(!isInit)
            return;

        if(isDebug)
            Log.i("AnalyticsManager","[ThinkingData - reportEvent] EventId: " + eventId + " " + params.toString());

        JSONObject json = new JSONObject();
        // Matched without regard to case, so "userproperty" also goes to user_set and is never
        // tracked as an event.
        if(eventId.equalsIgnoreCase("UserProperty")) {
            try {
                // A put that throws ends the loop, but the entries copied before it are still
                // sent.
                for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                    json.put(entry.getKey(),entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mThinkingAnalytics.user_set(json);
        } else {
            try{
                // "iap" wins over "iaa", and in both branches the other entries in params are
                // dropped. Example: {"item":"gem","orderId":"o1","currency":"USD","amount":4.99}
                // gives item_id "gem", transaction_id "o1", currency "USD", value 4.99, tracked as
                // "In_App_Purchase".
                if(params.containsKey("iap")) {
                    JSONObject item = new JSONObject(params.get("iap").toString());
                    json.put("item_id",item.getString("item"));
                    json.put("transaction_id",item.getString("orderId"));
                    json.put("currency",item.getString("currency"));
                    json.put("value",item.getDouble("amount"));


                    // The rename comes after the reads, so if a key is missing and getString
                    // throws, the partial fields are tracked under the caller's original eventId.
                    eventId = "In_App_Purchase";
                } else if(params.containsKey("iaa")) {
                    JSONObject item = new JSONObject(params.get("iaa").toString());

                    json.put("ad_platform",item.getString("sdk"));
                    json.put("ad_source",item.getString("ad_network"));
                    json.put("ad_format",item.getString("ad_type"));
                    json.put("ad_unit_name",item.getString("ad_unit_name"));
                    json.put("currency",item.getString("currency"));
                    json.put("value",item.getDouble("revenue"));

                    eventId = "Ad_Impression";
                } else {
                    for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mThinkingAnalytics.track(eventId,json);
        }
    }
}
