/*
 * Broadcast receiver that logs each delivery, then passes the context and intent unchanged to a
 * new Kochava ReferralCapture instance.
 */
package com.jalmezo.advertise.platform.Kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;
import com.jalmezo.platform.common.DALLog;

public class HTKochavaReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		DALLog.e("onReceive==");
		new ReferralCapture().onReceive(context, intent);
	}
}
