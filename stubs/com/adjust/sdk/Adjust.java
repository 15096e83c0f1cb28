// Small working replacement for the Adjust SDK (not served to this build; its server is Adjust's):
// it records the sessions, with their session callback parameters, and the events it is given,
// and writes them to the log.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";

    public static AdjustConfig config;
    public static boolean inSession = false;
    public static int sessions = 0;
    public static final Map<String, String> sessionParameters = new LinkedHashMap<>();
    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate app token " + config.appToken + " (" + config.environment + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            return;
        }
        events.add(event);
        Log.i(TAG, "trackEvent " + event);
    }

    public static void onResume() {
        if (config == null || inSession) {
            return;
        }
        // Every resume after a pause is a new session here; Adjust needs 30 minutes away first.
        inSession = true;
        sessions++;
        Log.i(TAG, "session " + sessions + " start " + sessionParameters);
    }

    public static void onPause() {
        if (!inSession) {
            return;
        }
        inSession = false;
        Log.i(TAG, "session " + sessions + " end");
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionParameters.put(key, value);
    }
}
