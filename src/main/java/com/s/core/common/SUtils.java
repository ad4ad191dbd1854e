/*
 * Static helpers for the S framework: the toast and MD5 helpers delegate to DALUtils, and openURL
 * starts an ACTION_VIEW intent for the given address.
 */
package com.s.core.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalmezo.platform.common.DALUtils;

/**
 * S框架工具类
 */
public final class SUtils {

	private SUtils() {
	}

	public static void showToast(Context context, String message) {
		DALUtils.doShowToast(context, message);
	}

	/**
	 * 用浏览器打开网页
	 */
	public static void openURL(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Throws ActivityNotFoundException when no installed app can handle the URI.
		context.startActivity(intent);
	}

	public static String getMD5(String s) {
		return DALUtils.getMD5(s);
	}
}
