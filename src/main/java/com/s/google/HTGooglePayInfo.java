/*
 * Describes the product to buy: its SKU, its amount, and a type where 0 means one-time purchase.
 */
package com.s.google;

public class HTGooglePayInfo {
    /** 内购对应的商品SKU */
    public String sku;

    /** 支付类型：0 为内购，其他为订阅 */
    public int type;
    /** 内购价格 */
    public int amount;

    @Override
    public String toString() {
        return "sku=" + sku
                + "&type=" + type
                + "&amount=" + amount;
    }
}
