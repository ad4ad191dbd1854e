package com.s.core.analytics;

import com.s.core.entity.SHttpEntityBase;

/** 统计提交回调 */
public interface SAnalyticsListener {
    /**
     * 服务器返回成功
     * @param entity 服务器返回
     */
    void onSuccess(SHttpEntityBase entity);
}
