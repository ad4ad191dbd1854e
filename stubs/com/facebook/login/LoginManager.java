// Stand-in for the Facebook Android SDK's LoginManager: starts the login page for a result and reads its answer (token, cancel or error) from the result Intent.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** The login Intent: this action, the asked permissions in EXTRA_PERMISSIONS. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the result Intent: the token and its user, or CallbackManager.EXTRA_ERROR. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.REQUEST_CODE_LOGIN,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * An error extra is an error; no Intent or RESULT_CANCELED is a cancel; a token becomes the
     * current token and the success.
     */
    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(CallbackManager.EXTRA_ERROR)));
        } else if (data == null || resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("the login result holds no access token"));
        }
    }
}
