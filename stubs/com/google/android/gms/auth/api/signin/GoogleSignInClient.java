// Stand-in for Google sign-in's GoogleSignInClient: makes the Intent that asks for a Google account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    /** Action of the sign-in Intent; extras EXTRA_SERVER_CLIENT_ID and EXTRA_SCOPES. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_SCOPES = "scopes";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putStringArrayListExtra(EXTRA_SCOPES, options.getScopeList());
        return intent;
    }
}
