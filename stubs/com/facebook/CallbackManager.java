// Stand-in for the Facebook Android SDK's CallbackManager: hands an activity result to the login or share callback registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Request codes of the Facebook activities that answer through onActivityResult. */
    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final int REQUEST_CODE_SHARE = 64207;

    /** Extras of every result Intent: an error text (any result code) makes it an error. */
    public static final String EXTRA_ERROR = "error";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Returns false for a request code that no Facebook callback was registered for.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
