// Stand-in for the Kochava tracker's ReferralCapture: the install-referrer receiver; keeps every Intent handed to it (no network), for the tests to read.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ReferralCapture extends BroadcastReceiver {

    /** Every Intent received, oldest first. */
    public static final List<Intent> receivedIntents = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        receivedIntents.add(intent);
    }
}
