package com.dorrimex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app page for the agreement links: an activity holding a WebView on the given URL.
 */
public class MOMWebView extends Activity {
    /**
     * Extra key for the page address. show writes it and onCreate reads it back.
     */
    public static final String URL = "URL";

    /**
     * Starts a new activity, so the caller stays on the back stack beneath the page.
     */
    public static void show(Activity activity, String url) {
        Intent intent = new Intent(activity, MOMWebView.class);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links inside the page stay in this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
