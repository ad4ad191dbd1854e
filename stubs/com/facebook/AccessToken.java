// Stand-in for the Facebook Android SDK's AccessToken: the token of a Facebook login and the current one of the app.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
