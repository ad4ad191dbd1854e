// Stand-in for the Facebook Android SDK's FacebookException: an error of a Facebook login or share.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
