/*
 * Holds a game role's identity, level, zone and balance, and converts between that form and a
 * string map. The constructor parses numeric values from the map, and getPropertys writes them
 * back as strings. SPayInfo builds on both directions.
 */
package com.s.plugin.platform.entity;

import com.s.core.entity.SEntityBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色信息
 * 
 * 
 */
public class SRoleInfo extends SEntityBase {

    /**
     * 用户角色ID
     */
    public String roleId;
    /**
     * 角色名字，支持中文
     */
    public String roleName;
    /**
     * 角色等级
     */
    public int roleLevel;
    /**
     * vip等级
     */
    public int roleVipLevel;
    /**
     * 区服ID
     */
    public String zoneId;
    /**
     * 区服名称, 支持中文
     */
    public String zoneName;
    /**
     * 用户余额
     */
    public float balance;
    /**
     * 是否是新角色
     */
    public boolean isNewRole;
    /**
     * 工会名称
     */
    public String partyName;

    /**
     * roleLevel, roleVipLevel and balance are required numeric strings; a missing or non-numeric
     * value makes the parse throw.
     */
    public SRoleInfo(Map<String, String> map) {
        super(map);
        roleId = map.get("roleId");
        roleName = map.get("roleName");
        roleLevel = Integer.parseInt(map.get("roleLevel"));
        roleVipLevel = Integer.parseInt(map.get("roleVipLevel"));
        zoneId = map.get("zoneId");
        zoneName = map.get("zoneName");
        balance = Float.parseFloat(map.get("balance"));
        // isNewRole is optional: only the string "1" gives true, while absence or any other number
        // leaves it false.
        if (null != map.get("isNewRole")) {
            isNewRole = 1 == Integer.parseInt(map.get("isNewRole")) ? true : false;
        }
        partyName = map.get("partyName");
    }

    @Override
    public String toString() {
        return getPropertys().toString();
    }

    @Override
    public Map<String, String> getPropertys() {
        // A new map on each call, so a subclass can add its own keys without touching shared
        // state.
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel + "");
        map.put("roleVipLevel", roleVipLevel + "");
        map.put("zoneId", zoneId);
        map.put("zoneName", zoneName);
        map.put("balance", balance + "");
        // The boolean is written as "true" or "false", not as the "1" or "0" the constructor
        // reads.
        map.put("isNewRole", isNewRole + "");
        map.put("partyName", partyName);
        return map;
    }
}
