/*
 * Keeps the most recently set activity in a static field; each call replaces the previous one.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;

public class TFWebView {

	private static Activity mActivity;

	public static void setActivity(Activity activity)
	{
		mActivity = activity;
	}
}
