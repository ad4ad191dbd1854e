package com.s.google.pay.util;

/**
 * Result of an in-app billing operation: the billing response code and a message.
 * Response code 0 means success; any other code is a failure.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage() + " (response: " + mResponse + ")";
    }
}
