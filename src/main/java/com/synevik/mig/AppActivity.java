/*
 * Starts the game activity after forcing each listed adapter class to initialise, so the static
 * registrations in those classes run before MOMActivity's own onCreate.
 */
package com.synevik.mig;

import android.os.Bundle;

import com.dorrimex.MOMActivity;

public class AppActivity extends MOMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapters register with their managers before MOMActivity starts analytics and ads.
        loadAll();
        super.onCreate(savedInstanceState);
    }

    private static void load(Class<?> clazz) {
        try {
            // Class.forName initialises the class and runs its static block, which a class literal
            // on its own does not do; that is why loading goes through the name.
            Class.forName(clazz.getName());
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * A failed lookup is ignored for that class only, so the remaining classes still load.
     */
    public static void loadAll() {
        load(com.dorrimex.ad.adapter.AdBaseAdapter.class);
        load(com.dorrimex.ad.adapter.XiaomiAdapter.class);

        load(com.dorrimex.sns.adapter.GoogleAdapter.class);
        load(com.dorrimex.sns.adapter.SNSBaseAdapter.class);

        load(com.dorrimex.analytics.adapter.AdjustAdapter.class);
        load(com.dorrimex.analytics.adapter.AnalyticsBaseAdapter.class);
        load(com.dorrimex.analytics.adapter.GoogleAdapter.class);
        load(com.dorrimex.analytics.adapter.ThinkingDataAdapter.class);

        load(com.dorrimex.config.adapter.ConfigBaseAdapter.class);
        load(com.dorrimex.config.adapter.GoogleAdapter.class);
    }
}
