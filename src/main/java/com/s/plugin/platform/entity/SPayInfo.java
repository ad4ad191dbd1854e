/*
 * Carries a purchase request as role fields plus product and currency fields, and converts between
 * that form and a string map. The constructor reads the map after the parent has read the role
 * keys. getPropertys adds its keys to the parent's map, so toString prints all the fields
 * together.
 */
package com.s.plugin.platform.entity;

import java.util.Map;

/**
 * 支付信息
 * 
 * 
 */
public final class SPayInfo extends SRoleInfo {

    /**
     * 购买商品的ID
     */
    public String productId;
    /**
     * 购买商品的名称
     */
    public String productName;
    /**
     * 购买商品的描述
     */
    public String productDesc;
    /**
     * 购买商品价格
     */
    public float productPrice;
    /**
     * 购买商品的数量
     */
    public int productCount;

    /**
     * Values for productType, the billing period of the product; 0 is the default.
     */
    public static final int PRODUCT_DEFAULT = 0;
    /**
     * 一个月的周期
     */
    public static final int PRODUCT_MONTH = 1;
    /**
     * 一周的周期
     */
    public static final int PRODUCT_WEEK = 2;
    /**
     * 三个月的周期
     */
    public static final int PRODUCT_QUARTER = 3;
    /**
     * 一年的周期
     */
    public static final int PRODUCT_YEAR = 4;
    /**
     * 永久
     */
    public static final int PRODUCT_TERMLESS = 5;
    /**
     * 其它
     */
    public static final int PRODUCT_OTHER = 6;

    /**
     * 购买此商品的类型，默认为0
     */
    public int productType;
    /**
     * 货币比率(RMB转换游戏内货币的比率)
     */
    public int coinRate;
    /**
     * 货币名称
     */
    public String coinName;
    /**
     * 透传字段
     */
    public String extendInfo;

    /**
     * productPrice, productCount, productType and coinRate must be present and numeric, or the
     * parse throws and no object is built; the string fields may be absent and stay null.
     */
    public SPayInfo(Map<String, String> map) {
        super(map);
        productId = map.get("productId");
        productName = map.get("productName");
        productDesc = map.get("productDesc");
        productPrice = Float.parseFloat(map.get("productPrice"));
        productCount = Integer.parseInt(map.get("productCount"));

        productType = Integer.parseInt(map.get("productType"));
        coinRate = Integer.parseInt(map.get("coinRate"));
        coinName = map.get("coinName");
        extendInfo = map.get("extendInfo");
    }

    @Override
    public Map<String, String> getPropertys() {
        // Starts from the role map so one map holds both role and product keys.
        Map<String, String> map = super.getPropertys();
        map.put("productId", productId);
        map.put("productName", productName);
        map.put("productDesc", productDesc);
        // Numbers are written in Java's own text form; for example a price of 6 becomes "6.0" and
        // a count of 1 becomes "1".
        map.put("productPrice", productPrice + "");
        map.put("productCount", productCount + "");
        map.put("productType", productType + "");
        map.put("coinRate", coinRate + "");
        map.put("coinName", coinName);
        map.put("extendInfo", extendInfo);
        return map;
    }

    @Override
    public String toString() {
        return getPropertys().toString();
    }
}
