/*
 * Receives billing outcomes: owned purchases found by an inventory query, a completed purchase, or
 * a failure.
 */
package com.s.google;

import com.s.core.entity.SError;
import com.s.google.pay.util.IabResult;
import com.s.google.pay.util.Purchase;

public interface HTGooglePayListener {
    void onGooglePayQueryCompleted(IabResult code, Purchase purchase);

    void onHTGooglePayCompleted(IabResult code, Purchase purchase);

    void onHTGooglePayFailed(SError error);
}
