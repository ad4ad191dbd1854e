/*
 * Callbacks for Google sign-in, giving the account on success or an error.
 */
package com.s.google;

import com.s.core.entity.SError;

public interface HTGoogleLoginListener {
    void onHTGoogleLoginCompleted(HTGoogleAccount account);

    void onHTGoogleLoginFailed(SError error);
}
