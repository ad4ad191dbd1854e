/*
 * Parses the create-order response into an order number, server id and the third-party payment
 * settings. Fields are filled only when code is 0 and the data object exists; otherwise only title
 * is set.
 */
package com.s.plugin.platform.entity;

import com.s.core.entity.SHttpEntityBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值订单
 * 
 * 
 */
public final class SPayOrder extends SHttpEntityBase {

    /**
     * Code returned when recharging is closed.
     */
    public static final int PAY_CLOSED = 30010; // 关闭充值
    /**
     * 订单号
     */
    public String orderId;
    /**
     * 区服ID
     */
    public String customServerId;
    /**
     * SDK自定义Code，用于第三方
     */
    public String payCode;
    /**
     * 是否使用网页支付
     */
    public boolean isUseWebPay;
    /**
     * title（SDK自定义，成功失败均返回）
     */
    public String title;
    /**
     * 第三方SDK
     */
    public JSONObject jsonSDK;
    public String webPayURL;

    public SPayOrder(String rawResponse) {
        super(rawResponse);
        // Unlike the login response, the title has no localized fallback; optString gives "" when
        // the key is absent.
        title = jsonResponse.optString("title");
        if (0 == code) {
            if (null != jsonData) {
                // If orderno or sid is missing, the exception stops the reads, so the fields after
                // the failing key stay null.
                try {
                    orderId = jsonData.getString("orderno");
                    customServerId = jsonData.getString("sid");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (jsonData.has("sdk")) {
                    jsonSDK = jsonData.optJSONObject("sdk");
                    if (null != jsonSDK) {
                        payCode = jsonSDK.optString("code");
                        webPayURL = jsonSDK.optString("web_pay_url");
                        // Web pay is used only when use_web_pay is 1 and the URL is non-empty;
                        // optString returns "" for a missing URL, so the check does not meet null.
                        isUseWebPay = (1 == jsonSDK.optInt("use_web_pay", 0) &&
                                !webPayURL.isEmpty()) ? true : false;
                    }
                }
            }
        }
    }
}
