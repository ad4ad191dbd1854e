package com.s.plugin.platform.entity;

/**
 * 平台保护信息（登录验证返回40000时，由SLoginVerify读出）
 */
public final class SPlatformProtect {
    /**
     * 是否每次都弹窗（popout_type为1）；否则只在第一次弹窗
     */
    public boolean showMessageBox;
    /**
     * 取消按钮的动作（cancel_act）：0 继续登录，1 登录失败，2 退出游戏
     */
    public int cancelAction;
    /**
     * 确定按钮打开的下载地址（dl_url）
     */
    public String downloadURL;
}
