/*
 * Sends a map of parameters to the server path named by label as a POST, then reads the reply as
 * an SHttpEntityBase and logs whether it worked. The listener is called only when the reply
 * reports success. A server-side failure and a transport failure are only logged. The
 * three-argument overload passes a null listener.
 */
package com.s.core.analytics;

import android.content.Context;

import com.s.core.common.SLog;
import com.s.core.entity.SHttpEntityBase;
import com.s.core.network.SHttpUtils;
import com.s.core.network.SRequest;
import com.s.core.network.SRequestListenner;

import java.util.Map;

/** 统计工具类 */
public final class SAnalytics {
    /**
     * 提交统计数据
     * @param context 上下文
     * @param label 统计的标签
     * @param params 参数
     * @param listener 统计的回调函数
     */
    public static void sendData(Context context, final String label, Map<String, String> params, final SAnalyticsListener listener) {
        // The label is both the request path and the tag in every log line, so different
        // statistics go to different endpoints.
        SHttpUtils.requestWithPath(context, SRequest.POST, label, params, new SRequestListenner() {
            @Override
            public void onSuccess(String result) {
                SHttpEntityBase entity = new SHttpEntityBase(result);
                // Callers get no callback on failure, so they cannot tell a rejected submission
                // from one still in flight.
                if (entity.success) {
                    SLog.i ("Analytics " + label + " 提交成功");
                    if (listener!=null) {
                        listener.onSuccess(entity);
                    }
                } else {
                    SLog.e ("Analytics " + label + " 提交失败，error is " + entity.message);
                }
            }

            @Override
            public void onFailure(int failureCode, String failureMessage) {
                SLog.e ("Analytics " + label + " 提交失败，error is " + failureMessage);
            }
        });
    }

    /**
     * Use this overload when the caller only needs the log output.
     */
    public static void sendData(Context context, final String label, Map<String, String> params) {
        sendData(context, label, params, null);
    }
}
