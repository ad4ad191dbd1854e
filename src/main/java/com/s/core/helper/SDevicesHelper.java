/*
 * Collects device facts: most values come from DALDevice's static getters, while screen size and
 * the subscriber ID are read directly through the held Context.
 */
package com.s.core.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jalmezo.platform.common.DALDevice;

/**
 * 设备信息（与DALDevice相同的值由DALDevice取得）
 */
public final class SDevicesHelper {

	/*** context ***/
	private Context context;

	public SDevicesHelper(Context context) {
		this.context = context;
	}

	/**
	 * 设备唯一标识（DALDevice保存的guid）
	 */
	public String getDevicesId() {
		return DALDevice.getGuid();
	}

	public String getMacAddress() {
		return DALDevice.getMacAddress();
	}

	/**
	 * 屏幕分辨率：宽 + separator + 高
	 */
	public String getScreenResolution(String separator) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For a 1080 by 1920 screen and separator "x", this returns "1080x1920".
		return dm.widthPixels + separator + dm.heightPixels;
	}

	/**
	 * 网络类型：wifi, 2g, 3g, 4g, unknown
	 */
	public String getNetworkType() {
		return DALDevice.getNetworkType();
	}

	/**
	 * IMSI，无权限或取不到时为空
	 */
	public String getSubscriberId() {
		String subscriberId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
		} catch (Exception e) {
			// 没有READ_PHONE_STATE权限
		}
		// A null from the telephony service and a thrown exception both become an empty string, so
		// this method never returns null.
		return subscriberId != null ? subscriberId : "";
	}

	public String getIPAddress() {
		return DALDevice.getIPAddress();
	}

	public String getAndroidId() {
		return DALDevice.getAndroidId();
	}
}
