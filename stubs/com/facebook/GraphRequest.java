// Stand-in for the Facebook Android SDK's GraphRequest: the "me" request, answered on the main looper from the user id of the token it is given.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : requests) {
            handler.post(request::answer);
        }
    }

    /**
     * The user is made of the token's user id: id, name and email, as far as "fields" asks for
     * them (id and name when it is not given). Without a user id the object is null.
     */
    private void answer() {
        if (accessToken == null || TextUtils.isEmpty(accessToken.getUserId())) {
            callback.onCompleted(null, new GraphResponse(null, "An active access token must be used"));
            return;
        }
        String userId = accessToken.getUserId();
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        JSONObject user = new JSONObject();
        try {
            if (fields.contains("id")) {
                user.put("id", userId);
            }
            if (fields.contains("name")) {
                user.put("name", "Facebook User " + userId);
            }
            if (fields.contains("email")) {
                user.put("email", userId + "@example.com");
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(null, e.toString()));
            return;
        }
        callback.onCompleted(user, new GraphResponse(user, null));
    }
}
