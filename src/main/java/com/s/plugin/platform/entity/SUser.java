/*
 * Holds the logged-in user filled in by SLoginVerify, and flattens it into a string map for
 * callers that need one. Optional fields are left out of the map when they hold their "absent"
 * values.
 */
package com.s.plugin.platform.entity;

import com.s.core.entity.SEntityBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户
 * 
 * 
 */
public final class SUser extends SEntityBase {
	
	/**
	 * 用户ID
	 */
	public String userId;
	/**
	 * 平台用户ID
	 */
	public String platformUserId;
	/**
	 * 登录token
	 */
	public String token;
	/**
	 * 平台ID
	 */
	public int platformId;
	/**
	 * 应用ID
	 */
	public int appId;
    /**
     * 渠道参数
     */
	public JSONObject extend;
	/**
	 * 分组ID，为-1时不加入属性
	 */
	public int groupId;
    /**
     * 媒体ID
     */
    public String mediaId;

	@Override
	public Map<String, String> getPropertys() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("platformUserId", platformUserId);
		map.put("token", token);
		map.put("platformId", platformId + "");
		map.put("appId", appId + "");
		// A null extend still puts the key, with a null value.
		map.put("extend", (extend != null) ? extend.toString() : null);
		// groupId -1, which is the parser's default for a missing groupid, leaves the key out.
		if (-1 != groupId) {
            map.put("groupId", groupId + "");
        }
		// The media id is stored under the key "mdid", not "mediaId".
		if (null != mediaId) {
            map.put("mdid", mediaId);
        }
		return map;
	}
}
