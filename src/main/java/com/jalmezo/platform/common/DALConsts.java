package com.jalmezo.platform.common;

public class DALConsts {
	/**
	 * DAL 服务器地址, init 时从配置 "dal_api_url" 读入
	 */
	public static String BASE_API_URL = "";

	/**
	 * 调试日志开关 (DALLog.d)
	 */
	public static boolean HTPlatformSDK_DEBUG = false;
}
