/*
 * Reads the TFNotificationMessage stored under TerransForce.SER_KEY and posts a notification
 * titled with the app name, with the message as its text. The message id is used as the
 * notification id, so a later message with the same id replaces the one shown.
 */
package org.cocos2dx.TerransForce;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.wudi.bt.R;

/**
 * 闹钟到时，把TFNotificationMessage的内容显示为通知，点击打开游戏
 */
public class TFBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "[phanta]" + TFBroadcastReceiver.class.getSimpleName();
	private static final String CHANNEL_ID = "TerransForce";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extra must be present; without it tFnMSG is null at the log line.
		TFNotificationMessage tFnMSG = (TFNotificationMessage) intent.getSerializableExtra(TerransForce.SER_KEY);
		Log.v(TAG, "onReceive message:" + tFnMSG.getMessage());

		String appName = context.getString(R.string.app_name);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel. Creating one with an existing id does not change
		// its importance, so repeating the call on every alarm leaves it as it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent gameIntent = new Intent(context, TerransForce.class);
		// With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
		// PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(appName)
				.setContentText(tFnMSG.getMessage())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		nm.notify(tFnMSG.getId(), builder.build());
	}
}
