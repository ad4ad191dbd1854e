package com.s.google.pay.util;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class IabException extends Exception {

    /**
     * The billing result.
     */
    IabResult mResult;

    /**
     * Instantiates a new billing exception.
     *
     * @param mResult the billing result
     */
    public IabException(IabResult mResult) {
        // Leaves the cause null; the message still comes from the result.
        this(mResult, null);
    }

    /**
     * Instantiates a new billing exception.
     *
     * @param code    the code
     * @param message the message
     */
    public IabException(int code, String message) {
        // Wraps the code and message in a new IabResult, so getResult always has one to return.
        this(new IabResult(code, message));
    }

    /**
     * Instantiates a new billing exception.
     *
     * @param mResult the billing result
     * @param cause   the cause
     */
    public IabException(IabResult mResult, Exception cause) {
        // The exception message is taken from the result, so a null result throws
        // NullPointerException here, and getResult never returns null.
        super(mResult.getMessage(), cause);
        this.mResult = mResult;
    }

    /**
     * Instantiates a new billing exception.
     *
     * @param code    the response code
     * @param message the message
     * @param cause   the cause
     */
    public IabException(int code, String message, Exception cause) {
        this(new IabResult(code, message), cause);
    }

    /**
     * Get the IAB result that caused this exception to be thrown.
     *
     * @return The IAB result.
     */
    public IabResult getResult() {
        return mResult;
    }
}
