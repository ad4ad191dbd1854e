/*
 * App settings the game passes in as a string map. The constructor parses direction, language and
 * marketingArea as integers; getPropertys writes them back as strings, and toString prints that
 * map.
 */
package com.s.core.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用信息（游戏初始化SDK时传入）
 */
public final class SAppInfo extends SEntityBase {

	/**
	 * 游戏简称，用于拼接接口地址
	 */
	public String shortName;
	/**
	 * 屏幕方向（1：竖屏，其它：横屏）
	 */
	public int direction;
	/**
	 * 语言（编号见SLanguage）
	 */
	public int language;
	/**
	 * 营销地区
	 */
	public int marketingArea;

	public SAppInfo(Map<String, String> map) {
		super(map);
		shortName = map.get("shortName");
		// Each of these keys must be present and numeric: a missing "direction" makes
		// parseInt(null) throw NumberFormatException.
		direction = Integer.parseInt(map.get("direction"));
		language = Integer.parseInt(map.get("language"));
		marketingArea = Integer.parseInt(map.get("marketingArea"));
	}

	@Override
	public Map<String, String> getPropertys() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shortName", shortName);
		map.put("direction", direction + "");
		map.put("language", language + "");
		map.put("marketingArea", marketingArea + "");
		return map;
	}

	@Override
	public String toString() {
		return getPropertys().toString();
	}
}
