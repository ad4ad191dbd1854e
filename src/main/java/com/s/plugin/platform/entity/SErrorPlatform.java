/*
 * Error type for platform login and payment failures, with fixed codes -100 and -200 and messages
 * looked up through SLanguage.
 */
package com.s.plugin.platform.entity;

import com.s.core.entity.SError;
import com.s.core.language.SLanguage;

/**
 * 平台插件的错误（登录失败、支付失败），文字取自SLanguage
 */
public final class SErrorPlatform extends SError {

    public static final int ERROR_LOGIN_FAILURE = -100;
    public static final int ERROR_PAY_FAILURE = -200;

    public SErrorPlatform(int code, String message) {
        super(code, message);
    }

    /**
     * 登录失败
     */
    public static SErrorPlatform getLoginFailure() {
        return new SErrorPlatform(ERROR_LOGIN_FAILURE,
                SLanguage.getInstance().getLocalizedString("error_login_fail"));
    }

    /**
     * 支付失败，message为空时使用通用的支付失败文字
     */
    public static SErrorPlatform getPayError(String message) {
        // Both null and "" fall back to the localized generic text; any other message, even one
        // made only of spaces, is kept as given.
        if (null == message || message.isEmpty()) {
            message = SLanguage.getInstance().getLocalizedString("error_pay_fail");
        }
        return new SErrorPlatform(ERROR_PAY_FAILURE, message);
    }
}
