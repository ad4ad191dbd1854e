/*
 * Pairs one action code, such as those in SConsts, with its result map.
 */
package com.s.core.entity;

import java.util.Map;

/**
 * 监听器设置之前的回调缓存
 */
public final class SCallBackCache {

	public int action;
	public Map<String, String> result;

	public SCallBackCache(int action, Map<String, String> result) {
		this.action = action;
		this.result = result;
	}
}
