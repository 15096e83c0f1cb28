package com.synevik.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;
import com.dorrimex.MOMWebView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash with the agreement, its links, and the main activity's start.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Captured when the test instance is created, before the test changes it, and restored after
     * each test so the locale does not carry into the next one.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Only the exact stored string "true" counts as agreed; a missing value counts as not agreed.
     */
    private static boolean agreed() {
        return "true".equals(MOMUtil.loadDataforKey(RuntimeEnvironment.getApplication(), "Has_Agree_UserAgreement"));
    }

    @Test
    public void acceptStartsTheAppAndIsRemembered() {
        // In the Chinese locale the dialog has agree and reject buttons. Elsewhere it has only
        // Accept, as the third test shows.
        Locale.setDefault(Locale.CHINA);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.view.View root = dialog.getWindow().getDecorView();
        assertEquals(2, Apps.texts(root, Button.class).size());
        assertNotNull(Apps.text(root, TextView.class, "隐私政策和用户协议"));

        Apps.text(root, Button.class, "同意").performClick();
        assertFalse(dialog.isShowing());
        // Accepting also reports the agreement to the Mi platform before the main activity starts.
        assertTrue(MiCommplatform.getInstance().userAgreed);
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(agreed());

        // The next launch goes straight on, with no dialog.
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        // The latest dialog is still the first one, which proves the second splash showed none.
        // This depends on the stored agreement from the first launch.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectOnlyCloses() {
        Locale.setDefault(Locale.CHINA);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Apps.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "拒绝").performClick();
        assertTrue(splash.isFinishing());
        // Rejecting starts nothing and stores no agreement, so the next launch shows the dialog
        // again.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(agreed());
    }

    @Test
    public void elsewhereOnlyAcceptAndLinksOpenTheWebView() {
        Locale.setDefault(Locale.US);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<Button> buttons = Apps.texts(root, Button.class);
        assertEquals(1, buttons.size());
        assertEquals("Accept", buttons.get(0).getText().toString());

        // Both links share one TextView, separated by a blank line. The test relies on span 0
        // being the terms link and span 1 the privacy link.
        TextView links = Apps.text(root, TextView.class, "Terms of Service\n\nPrivacy Policy");
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(links);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(MOMWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/privacy", web.getStringExtra(MOMWebView.URL));
        spans[0].onClick(links);
        web = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://www.example.com/terms", web.getStringExtra(MOMWebView.URL));

        // The web view is started with the intent from the last click, the terms link, and loads
        // that URL on create.
        MOMWebView page = Robolectric.buildActivity(MOMWebView.class, web).setup().get();
        WebView view = (WebView) Apps.views(page.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
        assertEquals("https://www.example.com/terms", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void appActivityStartsAnalyticsAndAds() {
        // The app is started directly, without the splash, yet the agreement is still reported and
        // Adjust records exactly one session.
        Apps.startApp();
        assertEquals("xiaomi", MOM.ins().getChannelName());
        assertTrue(MiCommplatform.getInstance().userAgreed);
        assertEquals(1, Adjust.sessions);
        assertEquals(Locale.getDefault().getLanguage(),
                FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).userProperties.get("Language"));
        // Ad readiness is queried with an empty placement name.
        assertTrue(MOM.ins().isVideoAdsReady(""));
        assertTrue(MOM.ins().isInterAdsReady(""));
    }
}
