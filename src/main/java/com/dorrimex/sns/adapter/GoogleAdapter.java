/*
 * Signs the user in with Google and reports the account as JSON through the SNSManager callback.
 * Loading the class registers one instance with SNSManager. initSNS must then run to build the API
 * client and set isInit, because connect only logs and returns before that. connect keeps the
 * callback and then either connects the client, whose onConnected launches the sign-in screen, or
 * launches that screen at once when the client is already connected. onActivityResult turns the
 * returned sign-in intent into the JSON answer.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.sns.SNSManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

public class GoogleAdapter extends SNSBaseAdapter {
    static {
        // Runs once, when the class is initialised, for example through the Class.forName call in
        // AppActivity.loadAll; this is how the adapter becomes known to SNSManager.
        SNSManager.ins().addAdapter(new GoogleAdapter());
    }

    private static final String TAG = "Google";
    /**
     * Marks the sign-in request so onActivityResult can tell its result apart from other results
     * delivered to the same activity.
     */
    private static final int RC_GOOGLE_LOGIN = 10002;

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void initSNS(Activity act) {
        super.initSNS(act);
        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "initSNS");

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "onConnected");

                        // Reached after connect() starts a connection, so a first call is answered
                        // only once the client has connected and the sign-in screen has returned.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        mActivity.startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "onConnectionSuspended : " + i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "onConnectionFailed : " + connectionResult.getErrorCode());
                        // Answered like a failed sign-in, with an empty object.
                        if (snsCallBack != null) snsCallBack.onConnect(new JSONObject());
                    }
                })
                .build();

        isInit = true;
    }

    @Override
    public void connect(SNSManager.SNSCallBack scb) {
        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "connect");

        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] " + "Not Init");
            return;
        }

        // The callback is stored before anything is launched, because both the failure listener
        // and onActivityResult answer through it. A call made before initSNS returns earlier, so
        // its callback is never called.
        snsCallBack = scb;

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "onActivityResult");

        // Results arrive here only if the host activity forwards them. Other request codes, and
        // results that come before initSNS, are ignored. resultCode is not checked, so a cancelled
        // sign-in is judged by the sign-in result alone.
        if (requestCode != RC_GOOGLE_LOGIN || mGoogleApiClient == null) {
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        // When sign-in fails the object stays empty, so callers can recognise success by the
        // presence of Status set to true.
        JSONObject json = new JSONObject();
        if (result.isSuccess()) {
            GoogleSignInAccount acc = result.getSignInAccount();
            try {
                json.put("Status", true);
                json.put("Token", acc.getIdToken());
                json.put("UID", acc.getId());
                json.put("Name", acc.getDisplayName());
                json.put("Email", acc.getEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDebug) Log.i(TOP_TAG, "[" + TAG + "] " + "onActivityResult : " + json.toString());
        if (snsCallBack != null) snsCallBack.onConnect(json);
    }

    @Override
    public String snsName() {
        return TAG;
    }
}
