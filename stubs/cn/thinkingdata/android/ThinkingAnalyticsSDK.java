// Small working replacement for the ThinkingData SDK (not served to this build; its receiver is
// ThinkingData's server): it records user properties and events, each event with the super
// properties merged in, and writes them to the log. The distinct id is kept in the app's
// preferences; the local region is the device's country.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    public final JSONObject userProperties = new JSONObject();
    public final List<JSONObject> events = new ArrayList<>();
    private JSONObject superProperties = new JSONObject();
    private final SharedPreferences prefs;

    private ThinkingAnalyticsSDK(TDConfig config) {
        prefs = config.context.getSharedPreferences("ThinkingData_" + config.appId, Context.MODE_PRIVATE);
        Log.i(TAG, "instance " + config.appId + " -> " + config.serverUrl);
    }

    /**
     * One instance per app id, made on first use.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public static String getLocalRegion() {
        return Locale.getDefault().getCountry();
    }

    public void user_set(JSONObject properties) {
        merge(properties, userProperties);
        Log.i(TAG, "user_set " + properties);
    }

    public void setSuperProperties(JSONObject properties) {
        superProperties = new JSONObject();
        merge(properties, superProperties);
    }

    public String getDistinctId() {
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public String getDeviceId() {
        return getDistinctId();
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        // Only logs the list; the ThinkingData SDK records the chosen events itself once enabled,
        // and this stub records none.
        Log.i(TAG, "enableAutoTrack " + types);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            JSONObject all = new JSONObject();
            merge(superProperties, all);
            merge(properties, all);
            event.put("#event_name", eventName);
            event.put("#distinct_id", getDistinctId());
            event.put("properties", all);
        } catch (Exception e) {
            e.printStackTrace();
        }
        events.add(event);
        Log.i(TAG, "track " + event);
    }

    private static void merge(JSONObject from, JSONObject into) {
        try {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
