/*
 * Keeps one listener per string key in a lazily created singleton and calls that listener when the
 * key is posted. add replaces any earlier entry for the key. post attaches an optional object to
 * the stored notification before handing it to the listener, and get, has and remove find entries
 * by exact key.
 */
package com.s.core.notification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SNotificationCenter {
	private static SNotificationCenter instance;
	private List<SNotification> notifications;

	private SNotificationCenter() {
		this.notifications = new ArrayList<SNotification>();
	}

	public static SNotificationCenter getInstance() {
		if (instance == null) {
			instance = new SNotificationCenter();
		}
		
		return instance;
	}
	
	/**
	 * Removing first keeps keys unique, so a second add for the same key swaps in the new
	 * listener.
	 */
	public void add(final String key, final SNotificationListener listener) {
		SNotification n = new SNotification(key, null, listener);
		
		remove(key);
		
		notifications.add(n);
	}
	
	public void remove(final String key) {
		if (notifications != null && notifications.size() > 0 && key != null && key.length() > 0) {
			Iterator<SNotification> iterator = notifications.iterator();
			while (iterator.hasNext()) {
				SNotification n = iterator.next();
				if (n.key.equals(key)) {
					// The break right after this removal ends the loop before the iterator is used
					// again.
					notifications.remove(n);
					
					break;
				}
			}
		}
	}
	
	public void clear() {
		notifications.clear();
	}
	
	public void post(final String key, final Object obj) {
		SNotification n = get(key);
		
		if ( n != null ) {
			// The object stays on the stored notification after the call, so a later post(key)
			// resets it to null.
			n.userObject = obj;
			
			n.listener.onNotificationReceived(n);
		}
	}
	
	public void post(final String key) {
		post(key, null);
	}
	
	public SNotification get(final String key) {
		if (key != null && key.length() > 0) {
			for (SNotification n : notifications) {
				if (n.key.equals(key)) {
					return n;
				}
			}
		}
		
		return null;
	}
	
	public boolean has(final String key) {
		if ( get(key) != null ) {
			return true;
		} else {
			return false;
		}
	}
}
