/*
 * Lazily created singleton module tagged MODULE_SHARE. Its first getInstance call registers it
 * with SModuleManager, exactly as the platform module does.
 */
package com.sy.framework.share;

import com.s.core.module.SModule;
import com.s.core.module.SModuleManager;

/**
 * 分享Module：游戏通过它调用分享插件（callFunction/getMethod），并用setListener接收回调
 */
public final class SYSDKShare extends SModule {
    private static SYSDKShare sInstance;

    private SYSDKShare() {
    }

    /**
     * 第一次调用时创建并加入SModuleManager
     */
    public static SYSDKShare getInstance() {
        if (null == sInstance) {
            sInstance = new SYSDKShare();
            SModuleManager.getInstance().addModule(sInstance);
        }
        return sInstance;
    }

    @Override
    protected int getTag() {
        return MODULE_SHARE;
    }
}
