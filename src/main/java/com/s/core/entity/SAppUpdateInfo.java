package com.s.core.entity;

/**
 * 游戏更新信息
 */
public final class SAppUpdateInfo {

	/**
	 * 新版本号
	 */
	public int versionCode;
	/**
	 * 新版本名
	 */
	public String versionName;
	/**
	 * 更新内容
	 */
	public String content;
	/**
	 * 下载地址
	 */
	public String url;
	/**
	 * 是否强制更新
	 */
	public boolean isForce;
}
