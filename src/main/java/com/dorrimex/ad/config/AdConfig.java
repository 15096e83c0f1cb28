/*
 * Singleton holding ad configuration. requestConfig stores the context and the adapter list, then
 * fills the config value of the adapter named "Xiaomi" from the app's manifest meta-data and
 * builds default parameter objects for interstitial and video ads. The adapter objects are changed
 * in place, so the adapters see the new keys through their own mConfigValue field. interParams and
 * videoParams stay null until requestConfig has run.
 */
package com.dorrimex.ad.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.dorrimex.ad.adapter.AdBaseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    public static final int BANNER_REQUEST_INTERVAL = 1000;   //横幅请求时间间隔

    /**
     * Created on the first getIns call and reused after that.
     */
    private static AdConfig ins;
    private Context mContext;
    private List<AdBaseAdapter> mAdapters;

    /**
     * Built by parseAdData; still null before requestConfig, or if building the JSON failed.
     */
    public JSONObject videoParams = null;
    public JSONObject interParams = null;

    public static AdConfig getIns() {
        if (ins == null) {
            ins = new AdConfig();
        }
        return ins;
    }

    /**
     * Must run before the parameter fields or the adapters' config values are read.
     */
    public void requestConfig(final Context context, String json, List<AdBaseAdapter> adapters) {
        mContext = context;
        mAdapters = adapters;

        parseAdData(json);
    }

    //从Manifest meta-data读取广告配置值
    private void parseAdData(String json) {
        for (AdBaseAdapter adapter : mAdapters) {
            // The match is exact and case-sensitive; adapters with other names keep their default
            // empty config.
            if (adapter.adName().equals("Xiaomi")) {
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

                    // Any '#' in the app id value is removed. A missing meta-data block or key
                    // throws here; the catch leaves that key and the ones after it unset.
                    adapter.mConfigValue.appId = appInfo.metaData.get("mi.app.id").toString().replace("#", "");
                    // App key and the float, box and splash keys are set to empty, so those
                    // formats get no placement key from here.
                    adapter.mConfigValue.appKey = "";

                    adapter.mConfigValue.bannerKey = appInfo.metaData.get("mi.ad.banner").toString();
                    adapter.mConfigValue.interKey = appInfo.metaData.get("mi.ad.inter").toString();
                    adapter.mConfigValue.videoKey = appInfo.metaData.get("mi.ad.reward").toString();
                    adapter.mConfigValue.nativeKey = appInfo.metaData.get("mi.ad.native").toString();
                    adapter.mConfigValue.floatKey = "";
                    adapter.mConfigValue.boxKey = "";
                    adapter.mConfigValue.splashKey = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Built after the loop whatever happened to the meta-data reads, so both objects are
        // always replaced.
        interParams = getDefaultInterParams();
        videoParams = getDefaultVideoParams();
    }

    /**
     * Produces {"default":{"Type":1,"Param":2}}.
     */
    private JSONObject getDefaultInterParams() {
        try {
            JSONObject config = new JSONObject();
            config.put("Type", 1);
            config.put("Param", 2);

            JSONObject params = new JSONObject();
            params.put("default", config);

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Produces {"default":[{"ItemID":0,"Amount":1}]}, a reward list with one entry.
     */
    private JSONObject getDefaultVideoParams() {
        try {
            JSONObject config = new JSONObject();
            config.put("ItemID", 0);
            config.put("Amount", 1);

            JSONArray rewards = new JSONArray();
            rewards.put(config);

            JSONObject params = new JSONObject();
            params.put("default", rewards);

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lines are joined with no separator, so a file holding "a" and "b" on two lines gives "ab";
     * any IOException gives "".
     */
    private String readAssetFile(Context context, String fileName) {
        StringBuilder info = new StringBuilder();
        try {
            //获得AssetManager对象
            AssetManager am = context.getAssets();
            //根据指定文件获得输入流
            InputStream is = am.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String data;
            while ((data = reader.readLine()) != null) {
                info.append(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return info.toString();
    }

    /**
     * Returns the default locale's country code, such as "US", or "" when the locale has none.
     */
    private String getLocal() {
        return Locale.getDefault().getCountry();
    }
}
