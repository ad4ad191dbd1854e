/*
 * Keeps the S framework's global settings in one lazily created instance: app info, debug and
 * overseas switches, certification color and API URL, each with a plain getter and setter.
 * getPlatformSDKParams reads the SDK config through DALFileReader on every call instead of caching
 * it. getLanguageString turns the app info's language into the request string and needs setAppInfo
 * to have run first.
 */
package com.s.core.common;

import android.content.Context;

import com.jalmezo.platform.common.DALFileReader;
import com.s.core.entity.SAppInfo;

import org.json.JSONObject;

/**
 * S框架全局数据：应用信息、调试/海外开关、认证颜色、接口地址
 */
public final class SDataCenter {

	/*** instance ***/
	private static SDataCenter sInstance;

	/*** data ***/
	private SAppInfo appInfo;
	private boolean debug;
	private boolean overseas;
	private int certificationColor;
	private String apiURL;

	private SDataCenter() {
	}

	public static SDataCenter getInstance() {
		if (sInstance == null)
			sInstance = new SDataCenter();
		return sInstance;
	}

	public SAppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(SAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isOverseas() {
		return overseas;
	}

	public void setOverseas(boolean overseas) {
		this.overseas = overseas;
	}

	public int getCertificationColor() {
		return certificationColor;
	}

	public void setCertificationColor(int certificationColor) {
		this.certificationColor = certificationColor;
	}

	public String getApiURL() {
		return apiURL;
	}

	public void setApiURL(String apiURL) {
		this.apiURL = apiURL;
	}

	/**
	 * 平台参数：assets/ht_proxy_config.json，读取失败时为null
	 */
	public JSONObject getPlatformSDKParams(Context context) {
		// A new reader is created on each call, so the file is read again every time.
		return new DALFileReader().getSDKOriginData(context);
	}

	/**
	 * 请求参数lang：应用信息中的语言编号（与SLanguage相同，-1/0简体，1繁体，2英文，3泰文，4韩文）
	 */
	public String getLanguageString() {
		// Throws NullPointerException before setAppInfo; a language of 2 gives "2".
		return appInfo.language + "";
	}
}
