/*
 * Base for the platform plugin, the one returned by getPluginByTag(SPlugin.PLUGIN_PLATFORM). It
 * declares login, account switch, role, pay, exit, anti-addiction, platform entry and hover button
 * actions. Each action that is not abstract only logs its name and argument, so a concrete
 * platform overrides the actions it supports. It must also supply the SDK version, the user center
 * flag, the custom request parameters, the platform key and the user map.
 */
package com.s.core.plugin.platform;

import com.s.core.common.SLog;
import com.s.core.plugin.SPlugin;

import java.util.Map;

public abstract class SBasePluginPlatform extends SPlugin {
	@Override
	public int getTag() {
		return SPlugin.PLUGIN_PLATFORM;
	}

	/**
	 * 返回SDK版本号
	 */
	public abstract String getPlatformSDKVersion();

	/**
	 * 判断平台是否有用户中心
	 */
	public abstract boolean hasPlatformUserCenter();

	/**
	 * 执行登录
	 */
	public void doLogin() {
		SLog.d(this.getClass().getName()+"->doLogin");
	}

	/**
	 * 执行切换帐号
	 */
	public void doAccountSwitch() {
		SLog.d(this.getClass().getName()+"->doAccountSwitch");
	}

	/**
	 * 调用平台角色升级接口
	 * @param level
	 */
	public void onRoleLevelUpgrade(final int level) {
		// The level is logged exactly as given; no range is checked.
		SLog.d(this.getClass().getName()+"->onRoleLevelUpgrade newLevel:"+level);
	}

	/**
	 * 调用平台角色名称更新接口
	 * @param newRoleName
	 */
	public void onRoleNameUpdate(final String newRoleName) {
		SLog.d(this.getClass().getName()+"->onRoleNameUpdate newName:"+newRoleName);
	}

	/**
	 * 开启平台支付接口
	 */
	public void doPay(final Map<String, String> map) {
		// map.toString() runs without a null check, so a null map throws NullPointerException
		// here; setRoleInfo behaves the same way.
		SLog.d(this.getClass().getName()+"->doPay info:"+map.toString());
	}

	/**
	 * 调用平台退出游戏接口
	 */
	public void doExit() {
		SLog.d(this.getClass().getName()+"->doExit");
	}

	/**
	 * 开启防沉迷查询接口
	 */
	public void doAntiAddictionQuery() {
		SLog.d(this.getClass().getName()+"->doAntiAddictionQuery");
	}

	/**
	 * 开启平台
	 */
	public void doEnterPlatform() {
		SLog.d(this.getClass().getName()+"->doEnterPlatform");
	}

	/**
	 * 设置角色信息
	 * @param info
	 */
	public void setRoleInfo(final Map<String, String> info) {
		SLog.d(this.getClass().getName()+"->setRoleInfo info:"+info.toString());
	}

	/**
	 * 初始化获取自定义请求集合
	 */
	public abstract Map<String, String> getCustomRequestParams();

	/**
	 * 获取平台唯一识别码
	 */
	public abstract String getPlatformKey();

	/**
	 * 获取用户信息
	 */
	public abstract Map<String, String> getUser();

	/**
	 * 设置平台悬浮球位置
	 * @param location
	 */
	public void setHoverButtonLocation(final int location) {
		SLog.d(this.getClass().getName()+"->setHoverButtonLocation location:"+location);
	}

	/**
	 * 设置平台悬浮球是否隐藏
	 * @param isHidden
	 */
	public void setHoverButtonHidden(final Boolean isHidden) {
		// The boxed Boolean may be null, in which case the log shows the text null.
		SLog.d(this.getClass().getName()+"->setHoverButtonHidden isHidden:"+isHidden);
	}
}
