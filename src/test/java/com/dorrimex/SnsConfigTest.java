package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.dorrimex.config.ConfigManager;
import com.dorrimex.sns.SNSManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.synevik.mig.AppActivity;
import com.synevik.mig.Apps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google sign-in through SNSManager, and the remote-config fetch through
 * ConfigManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsConfigTest {
    private AppActivity activity;
    private final List<JSONObject> answers = new ArrayList<>();
    private final SNSManager.SNSCallBack callBack = new SNSManager.SNSCallBack() {
        @Override
        public void onConnect(JSONObject snsData) {
            answers.add(snsData);
        }
    };

    @Before
    public void start() throws Exception {
        // Template served to the remote-config fetch. level_cap is a number here so the fetch test
        // can show it coming back as a string.
        Apps.template("{\"greeting\":\"hi\",\"level_cap\":30}");
        activity = Apps.startApp();
        MOM.ins().init(1);
        Apps.idle();
    }

    /** The account picker answers the sign-in request that the app started. */
    private void pickerAnswers(Bundle account) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the last activity started for a result was a Google sign-in.
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        Intent data = new Intent();
        // A null account means the picker returns no account, as on a cancel.
        if (account != null) {
            data.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account);
        }
        // RESULT_OK even for a cancel. Only the missing account makes the answer empty.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void googleSignInAnswersTheAccount() throws Exception {
        SNSManager.ins().connect("Google", callBack);
        Bundle account = new Bundle();
        account.putString(GoogleSignInAccount.EXTRA_ID, "1234567890");
        account.putString(GoogleSignInAccount.EXTRA_ID_TOKEN, "token-1");
        account.putString(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ada");
        account.putString(GoogleSignInAccount.EXTRA_EMAIL, "ada@example.com");
        pickerAnswers(account);
        // The callback runs within receiveResult, so the answer is already here.
        JSONObject json = answers.get(0);
        assertTrue(json.getBoolean("Status"));
        assertEquals("token-1", json.getString("Token"));
        assertEquals("1234567890", json.getString("UID"));
        assertEquals("Ada", json.getString("Name"));
        assertEquals("ada@example.com", json.getString("Email"));

        // Connected already: a second connect opens the picker again; cancelled, it answers {}.
        SNSManager.ins().connect("Google", callBack);
        pickerAnswers(null);
        assertEquals("{}", answers.get(1).toString());
    }

    @Test
    public void unknownNamesAnswerNullAndOtherRequestCodesAreIgnored() {
        SNSManager.ins().connect("Facebook", callBack);
        // An unknown provider starts nothing and answers null at once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        SNSManager.ins().connect("Google", callBack);
        // A result with another request code is ignored, and the Google request stays unanswered.
        shadowOf(activity).callOnActivityResult(777, Activity.RESULT_OK, new Intent());
        assertEquals(1, answers.size());
    }

    @Test
    public void signInWithoutNetworkAnswersEmpty() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SNSManager.ins().connect("Google", callBack);
        // Without a network no picker opens, and the answer is an empty object.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("{}", answers.get(0).toString());
    }

    @Test
    public void fetchAnswersEveryValueAsAStringOrFails() throws Exception {
        final List<String> results = new ArrayList<>();
        ConfigManager.ConfigCallBack cb = new ConfigManager.ConfigCallBack() {
            @Override
            public void onComplete(JSONObject config) {
                results.add(config.toString());
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };
        ConfigManager.ins().fetch(cb);
        Apps.idle();
        // Every value comes back as a string: 30 becomes "30".
        assertEquals("{\"greeting\":\"hi\",\"level_cap\":\"30\"}", results.get(0));

        // A template path that cannot be read makes the fetch fail.
        System.setProperty("firebase.remoteconfig.template", "/nonexistent/template.json");
        ConfigManager.ins().fetch(cb);
        Apps.idle();
        // With the property unset no template is found, so this fetch fails too.
        System.clearProperty("firebase.remoteconfig.template");
        ConfigManager.ins().fetch(cb);
        Apps.idle();
        assertEquals(List.of("failed", "failed"), results.subList(1, 3));
    }
}
