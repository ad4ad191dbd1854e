/*
 * Holds a Google sign-in result; toString joins its four fields as key=value pairs separated by
 * ampersands.
 */
package com.s.google;

public class HTGoogleAccount {
    public String id;
    public String accountName;
    public String accessToken;
    public String idToken;

    @Override
    public String toString() {
        return "id="        + id
                + "&accountName="    + accountName
                + "&idToken="   + idToken
                + "&accessToken=" + accessToken;
    }
}
