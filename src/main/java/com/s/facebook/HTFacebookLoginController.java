/*
 * Runs a Facebook login with the public_profile permission and then fetches the user's profile
 * through a Graph me request. login registers a new callback on the SDK LoginManager and starts
 * the login. On success the token is stored, and getProfileInfo passes the profile and that token
 * to the listener. A cancel, an error, a missing token or an empty profile instead reports a
 * cancel or a failure. The listener is taken from HTFaceBook when this singleton is created, so it
 * must be set there before the first getInstance call.
 */
package com.s.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.s.core.common.SLog;
import com.s.core.common.SUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class HTFacebookLoginController {
    private static HTFacebookLoginController facebook;

    private CallbackManager callbackManager;

    /**
     * Read once, when the instance is constructed; later setLoginListener calls on HTFaceBook do
     * not reach this field.
     */
    private HTFaceBookLoginListener mLoginListener = HTFaceBook.getInstance().getmLoginListener();

    private String accessToken;

    private HTFacebookLoginController() {

    }

    public static synchronized HTFacebookLoginController getInstance() {
        if (facebook == null) {
            facebook = new HTFacebookLoginController();
        }
        return facebook;
    }

    /**
     * Null before the first login. The Facebook SDK delivers the login result only when the host
     * Activity passes its onActivityResult calls to this manager.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void login(final Activity context) {

        // A new manager is made on each call, so the Activity must fetch it again after every
        // login rather than keep an earlier one.
        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SLog.i("facebook onSuccess");

                if (AccessToken.getCurrentAccessToken() == null) {
                    if (mLoginListener != null) {
                        mLoginListener.onHTFaceBookLoginFailed("face book token is null");
                    }
                    return;
                }
                // Kept in a field so that the asynchronous profile callback can pass the token on.
                accessToken = AccessToken.getCurrentAccessToken().getToken();
                getProfileInfo(AccessToken.getCurrentAccessToken(), context);
            }

            @Override
            public void onCancel() {
                // Any token left from an earlier session is cleared. A cancel is reported through
                // onHTFaceBookLoginCancel with the text "face book onCancel".
                if (isFacebookLogined()) {
                    LoginManager.getInstance().logOut();
                }
                SLog.e("face book onCancel");
                if (mLoginListener != null) {
                    mLoginListener.onHTFaceBookLoginCancel("face book onCancel");
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (isFacebookLogined()) {
                    LoginManager.getInstance().logOut();
                }
                SLog.e("face book onError: " + exception.getMessage());
                // Unlike a cancel, an error is also shown to the user as a toast.
                SUtils.showToast(context, "face book onError: " + exception.getMessage());
                if (mLoginListener != null) {
                    mLoginListener.onHTFaceBookLoginFailed(exception.getMessage());
                }
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    /**
     * True whenever the SDK holds a current access token, whether or not this class started the
     * login.
     */
    public static boolean isFacebookLogined() {
        return AccessToken.getCurrentAccessToken() != null;
    }


    public void getProfileInfo(AccessToken accessToken, Activity context) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                //The GraphResponse object, the response object of this request
                if (user != null) {
                    SLog.d("user=" + user.toString() + ",response=" + response);
                    if (mLoginListener != null) {
                        // Passes the stored field rather than the accessToken parameter; in login
                        // both come from the same current token.
                        mLoginListener.onHTFaceBookLoginCompleted(user, HTFacebookLoginController.this.accessToken);
                    }
                } else {
                    if (mLoginListener != null) {
                        mLoginListener.onHTFaceBookLoginFailed("get facebook user failed");
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,gender,last_name,link,locale,name,timezone,updated_time");
        request.setParameters(parameters);
        // The request runs asynchronously, so this method returns before any listener call is
        // made.
        GraphRequest.executeBatchAsync(request);
    }

}
