/*
 * Holds fixed SDK version and platform strings, exposed through getters, and the integer action
 * codes that platform and share plugin callbacks report to the game. Platform actions run from 1
 * to 10 and share actions start at 101, so the two groups don't overlap.
 */
package com.s.core.common;

/**
 * S框架常量：SDK版本、平台，以及插件回调给游戏的action
 */
public final class SConsts {

	/*** SDK ***/
	private final static String SDK_VERSION 	= "1.0.0";
	private final static String SDK_PLATFORM 	= "android";

	/*** 平台插件回调action ***/
	public final static int ACTION_INIT_SUCCESS 		= 1;	// 初始化成功
	public final static int ACTION_LOGIN_SUCCESS 		= 2;	// 登录成功（result为用户信息）
	public final static int ACTION_LOGIN_FAILURE 		= 3;	// 登录失败
	public final static int ACTION_LOGOUT 				= 4;	// 注销（切换帐号）
	public final static int ACTION_ACTIVATE_CANCEL 		= 5;	// 取消激活码
	public final static int ACTION_GAME_UPDATE 			= 6;	// 游戏有新版本（由游戏自行更新）
	public final static int ACTION_PAY_SUCCESS 			= 7;	// 支付成功
	public final static int ACTION_PAY_FAILURE 			= 8;	// 支付失败
	public final static int ACTION_GAME_EXIT 			= 9;	// 游戏退出
	public final static int ACTION_PLATFORM_EXIT 		= 10;	// 平台退出

	/*** 分享插件回调action ***/
	public final static int ACTION_SHARE_SUCCESS 		= 101;	// 分享成功
	public final static int ACTION_SHARE_FAILURE 		= 102;	// 分享失败

	/**
	 * Private constructor: only the static members are used.
	 */
	private SConsts() {
	}

	/**
	 * SDK版本号
	 */
	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * SDK平台
	 */
	public static String getSDKPlatfrom() {
		return SDK_PLATFORM;
	}
}
