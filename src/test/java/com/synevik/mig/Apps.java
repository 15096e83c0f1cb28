package com.synevik.mig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrimex.MOM;
import com.dorrimex.MOMBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: starting the app as Android does, a bridge that records what the Unity scripts
 * would get, and looking up views.
 */
public class Apps {
    /** The controller of the activity that startApp started last. */
    public static ActivityController<AppActivity> controller;

    /**
     * Builds the activity through create, start and resume, then drains the main looper so work
     * posted during start-up has run before the caller looks at it. Each call replaces controller.
     */
    public static AppActivity startApp() {
        // Robolectric's package manager answers the default icon unless it is told the app's own,
        // which Android loads from the manifest.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.app_icon));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Points the remote-config stand-in at a template with these values. */
    public static void template(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        // getBytes uses the platform charset, so non-ASCII values depend on it.
        Files.write(file.toPath(), json.getBytes());
        // Each call writes a new file and points the property at it. The files are removed only
        // when the JVM exits.
        System.setProperty("firebase.remoteconfig.template", file.getPath());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Bridge bridge() {
        Bridge bridge = new Bridge();
        // Replaces any earlier recorder on the MOM instance; nothing sent before this call is
        // recorded.
        MOM.ins().setCallback(bridge);
        return bridge;
    }

    public static class Bridge implements MOMBridge {
        /**
         * Entries are kept in arrival order as "<id or event name> <json>"; callback 7 with {} is
         * stored as "7 {}".
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onCallback(int cb, String json) {
            calls.add(cb + " " + json);
        }

        @Override
        public void onEvent(String event, String json) {
            calls.add(event + " " + json);
        }

        /** The payload of the last callback with this id, or null. */
        public JSONObject callback(int cb) throws Exception {
            // Scans from the end so a repeated id gives its latest payload. The trailing space
            // keeps id 7 from matching an entry for 70.
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).startsWith(cb + " ")) {
                    // An empty payload, such as the purchase calls send, makes this JSONObject
                    // constructor throw instead of returning null.
                    return new JSONObject(calls.get(i).substring((cb + " ").length()));
                }
            }
            return null;
        }
    }

    /**
     * Pre-order, depth first: the root comes first, then each child's subtree in child order.
     */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(views(group.getChildAt(i)));
            }
        }
        return out;
    }

    public static <T extends TextView> List<T> texts(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (View v : views(root)) {
            if (type.isInstance(v)) {
                out.add(type.cast(v));
            }
        }
        return out;
    }

    /**
     * Returns the first exact text match in views() order, or null.
     */
    public static <T extends TextView> T text(View root, Class<T> type, String text) {
        for (T v : texts(root, type)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }
}
