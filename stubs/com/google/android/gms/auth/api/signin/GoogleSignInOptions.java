// Stand-in for Google sign-in's GoogleSignInOptions: what the sign-in asks for (scopes and the server client id of the ID token).
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class GoogleSignInOptions {

    /**
     * This default starts with no scopes, unlike the Play services default, which already asks for
     * the user's id and basic profile (openid and profile).
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<String>(), null);

    final LinkedHashSet<String> scopes;
    final String serverClientId;

    private GoogleSignInOptions(LinkedHashSet<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    ArrayList<String> getScopeList() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final LinkedHashSet<String> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
