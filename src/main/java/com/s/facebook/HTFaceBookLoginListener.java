/*
 * Receives the result of a Facebook login: a cancel, a success with the profile and token, or a
 * failure.
 */
package com.s.facebook;

import org.json.JSONObject;

/**
 * facebook登录回调
 */

public interface HTFaceBookLoginListener {
    void onHTFaceBookLoginCancel(String info);
    void onHTFaceBookLoginCompleted(JSONObject user, String accessToken);
    void onHTFaceBookLoginFailed(String error);
}
