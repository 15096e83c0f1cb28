// Small working replacement for Firebase Remote Config (not served to this build; its server is
// Google's). fetchAndActivate reads the template, a JSON object of key -> value, from the file that
// the system property "firebase.remoteconfig.template" points at on this machine, and activates it;
// with no setting or no readable file the task fails.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Returns an already completed task; the Firebase call completes its task only after the
     * network fetch.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(TEMPLATE_PROPERTY);
        try {
            if (path == null) {
                throw new IllegalStateException(TEMPLATE_PROPERTY + " is not set");
            }
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject template = new JSONObject(text);
            Map<String, String> fetched = new HashMap<>();
            Iterator<String> keys = template.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fetched.put(key, template.get(key).toString());
            }
            boolean changed = !fetched.equals(active);
            synchronized (active) {
                active.clear();
                active.putAll(fetched);
            }
            Log.i(TAG, "fetchAndActivate " + path + " -> " + fetched);
            return Tasks.forResult(changed);
        } catch (Exception e) {
            Log.i(TAG, "fetchAndActivate failed: " + e);
            return Tasks.forException(e);
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (active) {
            for (Map.Entry<String, String> entry : active.entrySet()) {
                all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
            }
        }
        return all;
    }

    public double getDouble(String key) {
        String value;
        synchronized (active) {
            value = active.get(key);
        }
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
