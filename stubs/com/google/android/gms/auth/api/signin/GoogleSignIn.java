// Stand-in for Google sign-in's GoogleSignIn: makes the client and reads the signed-in account from the sign-in result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Extras of the result Intent: the account's email and ID token, or an error text. */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ERROR = "error";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * No result Intent (the user backed out) or one with an error fails with ApiException;
     * otherwise the account is what the Intent carries (its ID token may be missing).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException("12501: sign in cancelled"));
        }
        if (data.hasExtra(EXTRA_ERROR)) {
            return new Task<>(null, new ApiException(data.getStringExtra(EXTRA_ERROR)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN)), null);
    }
}
