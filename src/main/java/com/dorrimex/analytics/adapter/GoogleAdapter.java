/*
 * Analytics adapter that sends events to Firebase Analytics and reads revenue thresholds from
 * Firebase Remote Config. Loading the class registers one instance with AnalyticsManager.
 * reportEvent sets user properties for "UserProperty" events; for events carrying an "iaa"
 * parameter it logs ad revenue events, updates cached revenue totals and logs the event again as
 * ad_impression; other events copy their parameters into a Bundle. The revenue totals are stored
 * through MOMUtil under string keys, so they persist between calls and feed the threshold events.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAdapter extends AnalyticsBaseAdapter {
    private static final String TAG = "Google";

    static {
        AnalyticsManager.ins().addAdapter(new GoogleAdapter());
    }

    /**
     * Set in initAnalytics; reportEvent relies on isInit to avoid using it before then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // key for the one_day_cum_revenue cached value
    private static final String CUM_REVENUE_KEY = "one_day_cum_revenue";

    // key for the one_day_cum_revenue_updated_at cached Data value
    private static final String CUM_REVENUE_UPDATE_AT_KEY = "one_day_cum_revenue_updated_at";

    private static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0f;

    public GoogleAdapter() {
    }

    public String analyticsName() {
        return TAG;
    }

    public void initAnalytics(Activity act, String channel) {
        super.initAnalytics(act, channel);

        if (isDebug) {
            Log.i("AnalyticsManager", "[Google] Init Analytics");
        }
        // Set before the Firebase instances are obtained below.
        isInit = true;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        // Stores the language code, such as "en", as a user property.
        mFirebaseAnalytics.setUserProperty("Language", Locale.getDefault().getLanguage());

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Set the minimum Remote Config fetch interval to one hour.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build();
        // Applied asynchronously, with a minimum fetch interval of 3600 seconds.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public void reportEvent(String event, HashMap<String, Object> params) {
        if (!isInit) return;

        if (isDebug) {
            Log.i("AnalyticsManager", "[Google - reportEvent] EventId: " + event + " " + params.toString());
        }

        // Matched case-insensitively; each parameter becomes a user property holding its value's
        // string form.
        if (event.equalsIgnoreCase("UserProperty")) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                mFirebaseAnalytics.setUserProperty(key, val.toString());
            }
        } else {
            Bundle bundle = new Bundle();

            // The "iaa" value is parsed from its toString and must hold sdk, ad_network, ad_type,
            // ad_unit_name, currency and revenue. If a field is missing, the Bundle keeps only the
            // keys put so far, the name is not changed and the event is still logged under its own
            // name.
            if (params.containsKey("iaa")) {
                try {
                    JSONObject iaaInfo = new JSONObject(params.get("iaa").toString());
                    bundle.putString("ad_platform", iaaInfo.getString("sdk"));              //adjust: sdk
                    bundle.putString("ad_source", iaaInfo.getString("ad_network"));         //adjust: ad_network
                    bundle.putString("ad_format", iaaInfo.getString("ad_type"));            //adjust：ad_type
                    bundle.putString("ad_unit_name", iaaInfo.getString("ad_unit_name"));    //adjust: ad_unit_name
                    bundle.putString("currency", iaaInfo.getString("currency"));
                    bundle.putDouble("value", iaaInfo.getDouble("revenue"));

                    // The same Bundle is logged under two names here and a third time under
                    // ad_impression below.
                    mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
                    mFirebaseAnalytics.logEvent("iaa_revenue", bundle);

                    // cache the total revenue of the day
                    cacheRevenue(iaaInfo.getDouble("revenue"));

                    // Renaming only after caching succeeds means the log call below uses
                    // ad_impression only when the whole block ran.
                    event = "ad_impression";
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object val = entry.getValue();

                    // Integer, Double, Float, Long and Boolean keep their types; any other value
                    // is stored as its string form.
                    if (val instanceof  Integer) bundle.putInt(key, (Integer) val);
                    else if (val instanceof  Double) bundle.putDouble(key, (Double) val);
                    else if (val instanceof  Float) bundle.putFloat(key, (Float) val);
                    else if (val instanceof  Long) bundle.putLong(key, (Long) val);
                    else if (val instanceof  Boolean) bundle.putBoolean(key, (Boolean) val);
                    else bundle.putString(key, val.toString());
                }
            }

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /*
    calculate the current One Day Cumulative Revenue
     */
    private void cacheRevenue(double localRevenue) {
        // A missing timestamp reads as 0 (the epoch), so the first call always counts as another
        // day.
        Date lastTimeStamp = new Date(MOMUtil.getLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, 0));
        // One timestamp serves both the day comparison and the saved update time.
        long currentTimestamp = System.currentTimeMillis();
        Date current = new Date(currentTimestamp);

        // start the day's total again when the last update was on another day
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Days are compared as yyyyMMdd strings in the default time zone, e.g. a last update at
        // 23:59 followed by a call at 00:01 the next day gives different strings and resets the
        // total.
        if(!day.format(current).equals(day.format(lastTimeStamp))) {
            // Clears the stored day total before it is read below.
            MOMUtil.deleteDataforKey(mActivity, CUM_REVENUE_KEY);
        }

        // get current cached revenue
        float curTaichiTCPAThreshold = MOMUtil.getFloat(mActivity, CUM_REVENUE_KEY, 0.0f);
        // calculate new cum revenue
        float newTaichiTCPAThreshold = (float) (curTaichiTCPAThreshold + localRevenue);
        MOMUtil.saveFloat(mActivity, CUM_REVENUE_KEY, newTaichiTCPAThreshold);
        // Saving the time on every call makes the next call compare against today.
        MOMUtil.saveLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, currentTimestamp);

        // Passing the totals from before and after this revenue lets each threshold fire only when
        // it is first crossed in a day.
        LogTaichiTcpaFirebaseAdRevenueEvent(curTaichiTCPAThreshold, newTaichiTCPAThreshold);

        // A second running total is kept under its own key; only the day's total above feeds the
        // threshold check, so each crossing is logged once.
        float curTaichiTCPAOnedayAdRevenueCache = MOMUtil.getFloat(mActivity, "TaichitCPAOnedayAdRevenueCache", 0.0f);
        float newTaichiTCPAOnedayAdRevenueCache = (float)(curTaichiTCPAOnedayAdRevenueCache + localRevenue);
        MOMUtil.saveFloat(mActivity, "TaichitCPAOnedayAdRevenueCache", newTaichiTCPAOnedayAdRevenueCache);

        // Taichi T_ROAS events
        LogTaichiTroasFirebaseAdRevenueEvent(localRevenue, 0.01f, "Total_Ads_Revenue_001", "TaichiTroasCache");
        LogTaichiTroasFirebaseAdRevenueEvent(localRevenue, 0.05f, "Total_Ads_Revenue_005", "TaichiTroasCache_005");
        LogTaichiTroasFirebaseAdRevenueEvent(localRevenue, 0.1f, "Total_Ads_Revenue_01", "TaichiTroasCache_01");
    }

    /**
     * Thresholds are read from Remote Config on every call.
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float curThreshold, float newThreshold) {
        // get current top 50, 40, 30, 20, 10 threshold return by firebase
        double taichiTopFiftyThreshold = mFirebaseRemoteConfig.getDouble("revenue_top_50_threshold");
        double taichiTopFortyThreshold = mFirebaseRemoteConfig.getDouble("revenue_top_40_threshold");
        double taichiTopThirtyThreshold = mFirebaseRemoteConfig.getDouble("revenue_top_30_threshold");
        double taichiTopTwentyThreshold = mFirebaseRemoteConfig.getDouble("revenue_top_20_threshold");
        double taichiTopTenThreshold = mFirebaseRemoteConfig.getDouble("revenue_top_10_threshold");
        // Only the top-10 value is checked: if it is 0 or below, as when the key has no value,
        // none of the five events fire.
        if (taichiTopTenThreshold <= 0) return;

        // create double
        double[] firebaseThresholds = new double[] {taichiTopFiftyThreshold, taichiTopFortyThreshold, taichiTopThirtyThreshold, taichiTopTwentyThreshold, taichiTopTenThreshold};
        String[] firebaseEventNames = new String[] {"revenue_one_day_top_50_percent", "revenue_one_day_top_40_percent", "revenue_one_day_top_30_percent", "revenue_one_day_top_20_percent", "revenue_one_day_top_10_percent"};
        String[] ltvEventNames = new String[] {"AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top10Percent"};
        for (int i = 0; i < 5; i++) {
            // Fires only on the call that crosses a threshold, e.g. with the top-50 value at 0.5,
            // totals 0.45 to 0.52 log the top-50 pair once; one large revenue can cross several
            // thresholds and log all of them.
            if (curThreshold < firebaseThresholds[i] && newThreshold >= firebaseThresholds[i]) {
                Bundle bundle = new Bundle();
                // The logged value is the threshold itself, not the running total.
                bundle.putDouble("value", firebaseThresholds[i]);
                bundle.putString("currency", "USD");

                mFirebaseAnalytics.logEvent(firebaseEventNames[i], bundle);
                mFirebaseAnalytics.logEvent(ltvEventNames[i], bundle);
            }
        }
    }

    private void LogTaichiTroasFirebaseAdRevenueEvent (
            double localRevenue,
            float threshold,
            String eventName,
            String cacheKey
    ) {
        float cache = MOMUtil.getFloat(mActivity, cacheKey, 0.0f);
        // Compound assignment narrows the double sum back to float.
        cache += localRevenue;
        // E.g. threshold 0.01, cache 0.006 and revenue 0.005 give 0.011, so the event is logged
        // with 0.011 and the cache resets to 0 rather than keeping the excess.
        if (cache >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", cache);
            bundle.putString("currency", "USD");
            mFirebaseAnalytics.logEvent(eventName, bundle);
            cache = 0;
        }
        // Saved on every call, whether or not the event fired.
        MOMUtil.saveFloat(mActivity, cacheKey, cache);
    }

}
