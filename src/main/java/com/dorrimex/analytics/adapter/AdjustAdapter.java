/*
 * Analytics adapter that forwards events to the Adjust SDK. Loading the class registers one
 * instance with AnalyticsManager. initAnalytics reads the app token and a JSON map of event tokens
 * from the manifest meta-data, starts Adjust in its production environment, and registers
 * lifecycle callbacks that forward resume and pause; isInit becomes true only after all of that.
 * reportEvent turns an event name into a token, attaches revenue data from an "iap" or "iaa"
 * parameter and tracks the event.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.dorrimex.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdjustAdapter extends AnalyticsBaseAdapter {
    private static final String TAG = "Adjust";
    /**
     * Event name to Adjust token, loaded from the "adjust.sdk.eventtokens" meta-data.
     */
    private HashMap<String, String> mEventTokens = new HashMap<>();

    static {
        // Runs when the class is loaded, so registration happens only once the class is loaded.
        AnalyticsManager.ins().addAdapter(new AdjustAdapter());
    }

    public AdjustAdapter() {
    }

    public String analyticsName() {
        return TAG;
    }

    public void initAnalytics(Activity act, String channel) {
        super.initAnalytics(act, channel);

        if (isDebug) {
            Log.i("AnalyticsManager", "[Adjust] Init Analytics");
        }

        String appToken = "";

        try {
            ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            // getString gives null when the key is absent; the check below covers both null and
            // empty.
            appToken = appInfo.metaData.getString("adjust.sdk.apptoken");

            // The value must be a JSON object whose keys are event names and whose string values
            // are tokens. If this read or parse fails, the app token read above is already set, so
            // Adjust still starts, only with fewer or no event tokens.
            String eventTokens = appInfo.metaData.get("adjust.sdk.eventtokens").toString();
            JSONObject event = new JSONObject(eventTokens);
            Iterator<String> keys = event.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String token = event.getString(key);
                mEventTokens.put(key, token);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // With no token, isInit stays false and reportEvent drops every event.
        if (appToken == null || appToken.isEmpty()) return;
        if (isDebug) {
            Log.i("AnalyticsManager", "[Adjust - Init] AppID: " + appToken);
        }

        // Both readers are switched on before Adjust.onCreate.
        AdjustImei.readImei();
        AdjustOaid.readOaid(act);
        AdjustConfig config = new AdjustConfig(act, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);

        Application application = act.getApplication();
        // Callbacks go on the Application, so later activities' resume and pause also reach
        // Adjust.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        isInit = true;
    }

    public void reportEvent(String eventId, HashMap<String, Object> params) {
        // Events reported before a successful init are dropped.
        if (!isInit) return;
        if (isDebug) {
            Log.i("AnalyticsManager", "[Adjust - reportEvent] EventId: " + eventId + " " + params.toString());
        }

        // A name with no mapped token is passed to Adjust as the token itself.
        String id = mEventTokens.containsKey(eventId) ? mEventTokens.get(eventId) : eventId;
        AdjustEvent event = new AdjustEvent(id);

        // "iap" wins when both keys are present. The value is parsed from its toString, e.g.
        // {"amount":0.99,"currency":"USD","orderId":"A1"}; a missing field stops the rest of the
        // block, but the event is still tracked with whatever was set.
        if (params.containsKey("iap")) {
            try {
                JSONObject iapInfo = new JSONObject(params.get("iap").toString());
                event.setRevenue(iapInfo.getDouble("amount"), iapInfo.getString("currency"));
                event.setOrderId(iapInfo.getString("orderId"));
                event.addCallbackParameter("trans_id", iapInfo.getString("orderId"));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (params.containsKey("iaa")) {
            try {
                JSONObject iapInfo = new JSONObject(params.get("iaa").toString());
                // For ad revenue, the "revenue" field is used instead of "amount", and no order ID
                // is set.
                event.setRevenue(iapInfo.getDouble("revenue"), iapInfo.getString("currency"));
                event.addCallbackParameter("sdk", iapInfo.getString("sdk"));
                event.addCallbackParameter("ad_network", iapInfo.getString("ad_network"));
                event.addCallbackParameter("ad_type", iapInfo.getString("ad_type"));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        Adjust.trackEvent(event);
    }


    /**
     * Only resume and pause are forwarded; the other lifecycle events do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
