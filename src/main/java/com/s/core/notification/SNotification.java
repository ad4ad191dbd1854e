/*
 * Plain holder for a key, an arbitrary payload object and the listener that receives it.
 */
package com.s.core.notification;

/**
 * 通知：key、附带对象和接收者
 */
public final class SNotification {

	public String key;
	public Object userObject;
	public SNotificationListener listener;

	public SNotification(String key, Object userObject, SNotificationListener listener) {
		this.key = key;
		this.userObject = userObject;
		this.listener = listener;
	}
}
