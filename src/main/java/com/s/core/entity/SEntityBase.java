/*
 * Base for entities; the map constructor reads nothing itself, so each subclass parses its own
 * fields.
 */
package com.s.core.entity;

import java.util.Map;

/**
 * 实体基类：子类从Map读取属性，getPropertys()再输出为Map
 */
public abstract class SEntityBase {

	public SEntityBase() {
	}

	/**
	 * @param map 子类在构造时从中读取各自的属性
	 */
	public SEntityBase(Map<String, String> map) {
	}

	/**
	 * 实体属性
	 */
	public abstract Map<String, String> getPropertys();
}
