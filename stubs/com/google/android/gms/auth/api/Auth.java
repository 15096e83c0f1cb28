// Stand-in for Google sign-in's Auth entry point (sign-in needs Google Play services on the device,
// which this build does not have). The sign-in intent opens the account picker; its answer carries
// the chosen account in the extras named by GoogleSignInAccount.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Bundle account = data == null ? null : data.getBundleExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
            if (account == null || account.getString(GoogleSignInAccount.EXTRA_ID) == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(
                    account.getString(GoogleSignInAccount.EXTRA_ID),
                    account.getString(GoogleSignInAccount.EXTRA_ID_TOKEN),
                    account.getString(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                    account.getString(GoogleSignInAccount.EXTRA_EMAIL)));
        }
    }
}
