/*
 * Share error with fixed codes -300 for failure and -301 for cancel; the no-argument failure
 * factory and the cancel factory use built-in Chinese text.
 */
package com.s.plugin.share.entity;

import com.s.core.entity.SError;

/**
 * 分享错误（SLanguage中没有分享的文字，使用固定文字）
 */
public final class SShareError extends SError {

    public static final int ERROR_SHARE_FAILURE = -300;
    public static final int ERROR_SHARE_CANCEL = -301;

    public SShareError(int code, String message) {
        super(code, message);
    }

    /**
     * 分享失败
     */
    public static SShareError getShareFailure() {
        // This delegates to the message overload, so both failure factories use
        // ERROR_SHARE_FAILURE.
        return getShareFailure("分享失败");
    }

    /**
     * 分享失败，带具体原因
     */
    public static SShareError getShareFailure(String message) {
        return new SShareError(ERROR_SHARE_FAILURE, message);
    }

    /**
     * 分享取消
     */
    public static SShareError getShareCancel() {
        return new SShareError(ERROR_SHARE_CANCEL, "分享取消");
    }
}
