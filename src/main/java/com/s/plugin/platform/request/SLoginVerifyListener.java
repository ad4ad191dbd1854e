package com.s.plugin.platform.request;

import com.s.core.entity.SAppUpdateInfo;
import com.s.core.entity.SError;
import com.s.plugin.platform.entity.SLoginVerify;

/**
 * 登录验证回调（SLoginVerifyHandler调用，主线程）
 */
public interface SLoginVerifyListener {
    /**
     * 验证成功，loginVerify.user为登录用户
     */
    void onLoginVerifySuccess(SLoginVerify loginVerify);

    /**
     * 验证失败
     */
    void onLoginVerifyFailure(SError error);

    /**
     * 取消输入激活码
     */
    void onActivateCanceled();

    /**
     * 有新版本，由游戏自行更新
     */
    void onGameUpdate(SAppUpdateInfo appUpdateInfo);
}
