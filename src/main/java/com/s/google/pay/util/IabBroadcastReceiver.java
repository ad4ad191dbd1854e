package com.s.google.pay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the billing service's broadcast that the purchases changed
 * (com.android.vending.billing.PURCHASES_UPDATED, registered by the caller) and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Listener for the purchases-updated broadcast.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
