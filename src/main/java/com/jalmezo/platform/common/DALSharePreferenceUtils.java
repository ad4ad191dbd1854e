/*
 * Saves and loads strings in one private preferences file named by PREFS_NAME. Each call fetches
 * the preferences again from the given context into the static field.
 */
package com.jalmezo.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DALSharePreferenceUtils {

	public final static String PREFS_NAME = "com.spade.inc";
	private static SharedPreferences prefs;

	public static void saveString(Context context, String key, String value) {
		prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before saveString returns.
		editor.commit();
	}

	public static String loadString(Context context, String key,
			String defaultValue) {
		prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}
}
