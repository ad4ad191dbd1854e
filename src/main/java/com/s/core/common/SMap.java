/*
 * Wraps a LinkedHashMap so request parameters keep the order in which they were first put, and
 * offers a key-sorted copy through getTreeMap. toHttpDecodeString joins the entries in that order
 * and skips null values.
 */
package com.s.core.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 保持插入顺序的参数Map，用于拼接请求参数
 */
public class SMap<K, V> {

	/*** data ***/
	private Map<K, V> map = new LinkedHashMap<K, V>();

	/**
	 * @param map 初始内容，为null时为空
	 */
	public SMap(Map<K, V> map) {
		if (map != null)
			this.map.putAll(map);
	}

	public V put(K key, V value) {
		// Re-putting an existing key replaces its value but keeps its original position.
		return map.put(key, value);
	}

	public void putAll(Map<? extends K, ? extends V> m) {
		map.putAll(m);
	}

	public Map<K, V> getMap() {
		// Returns the live map, so changes made through it change this SMap.
		return map;
	}

	/**
	 * 按key排序的副本
	 */
	public TreeMap<K, V> getTreeMap() {
		// Keys must be mutually comparable; a null key makes the TreeMap throw.
		return new TreeMap<K, V>(map);
	}

	/**
	 * 按当前顺序拼接为"k=v&k=v"，值不做编码；值为null的参数不会被发送（RequestParams丢弃），也不拼接
	 */
	public String toHttpDecodeString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (entry.getValue() == null)
				continue;
			// For {a=1, b=null, c=3} the result is "a=1&c=3"; the separator goes only between
			// non-null entries.
			if (sb.length() > 0)
				sb.append("&");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
