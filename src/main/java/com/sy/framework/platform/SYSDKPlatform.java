/*
 * Lazily created singleton module tagged MODULE_PLATFORM. The first getInstance call also
 * registers it with SModuleManager, so the manager knows it from that moment on.
 */
package com.sy.framework.platform;

import com.s.core.module.SModule;
import com.s.core.module.SModuleManager;

/**
 * 平台Module：游戏通过它调用平台插件（callFunction/getMethod），并用setListener接收回调
 */
public final class SYSDKPlatform extends SModule {
    private static SYSDKPlatform sInstance;

    private SYSDKPlatform() {
    }

    /**
     * 第一次调用时创建并加入SModuleManager
     */
    public static SYSDKPlatform getInstance() {
        if (null == sInstance) {
            sInstance = new SYSDKPlatform();
            SModuleManager.getInstance().addModule(sInstance);
        }
        return sInstance;
    }

    @Override
    protected int getTag() {
        return MODULE_PLATFORM;
    }
}
