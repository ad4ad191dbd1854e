package com.s.plugin.platform.request;

import com.s.core.entity.SError;
import com.s.plugin.platform.entity.SPayOrder;

/**
 * 创建充值订单回调（SPayOrderHandler调用，主线程）
 */
public interface SCreatePayOrderListener {
    /**
     * 下单成功
     */
    void onCreatePayOrderSuccess(SPayOrder payOrder);

    /**
     * 下单失败（目前只有充值关闭30010会回调）
     */
    void onCreatePayOrderFailure(SError error);
}
