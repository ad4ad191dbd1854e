/*
 * Callback that receives an SNotification with its key and payload.
 */
package com.s.core.notification;

/**
 * 通知接收者
 */
public interface SNotificationListener {

	void onNotificationReceived(SNotification notification);
}
