/*
 * Holds the Facebook login listener for HTFacebookLoginController, which reads it only once, when
 * that controller is first created.
 */
package com.s.facebook;

public class HTFaceBook {

    private HTFaceBookLoginListener mLoginListener;

    public HTFaceBookLoginListener getmLoginListener() {
        return mLoginListener;
    }

    public void setmLoginListener(HTFaceBookLoginListener mLoginListener) {
        this.mLoginListener = mLoginListener;
    }

    private static HTFaceBook mInstance;

    /**
     * The constructor is public, so instances other than the one from getInstance can exist, each
     * holding its own listener.
     */
    public HTFaceBook() {
    }


    public static HTFaceBook getInstance() {
        if (mInstance == null) {
            mInstance = new HTFaceBook();
        }
        return mInstance;
    }

    public void setLoginListener(HTFaceBookLoginListener mLoginListener) {
        this.setmLoginListener(mLoginListener);
    }

}
