/*
 * Writes log messages under one fixed tag. Errors always print, info and warnings print only when
 * mLogEnable is set, and debug prints only when DALConsts.HTPlatformSDK_DEBUG is true.
 */
package com.jalmezo.platform.common;

import android.util.Log;

/**
 * 内部项目日志打印类
 */
public class DALLog {
	
	public static boolean mLogEnable = false; 
	
	public static void e(String msg) {
		
			Log.e("HTPlatformSDK", msg);
	}
	
	
	public static void i(String msg) {
		if(mLogEnable)
			Log.i("HTPlatformSDK", msg);
	}

	public static void w(String msg) {
		if(mLogEnable)
			 Log.w("HTPlatformSDK", msg);
	}
	
	public static void d(String msg) {
		if(DALConsts.HTPlatformSDK_DEBUG)
			Log.d("HTPlatformSDK", msg);
	}
}
