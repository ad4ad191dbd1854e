package com.s.core.certificate;

/**
 * Called after the server accepts a submission; status is real_name_status, default "1".
 */
public interface SVerifyListener {
    /**
     * 认证成功
     * @param verifyStatus 身份认证标识
     */
    void onSuccess(String verifyStatus);
}
