/*
 * Serves as the SDK's entry point, a lazily created singleton. Building it asks the plugin manager
 * to load plugins and creates the platform and share singletons, and its setters write settings
 * into the shared data center. init stores the app info and then starts plugin initialisation. On
 * Android 6.0 and later outside overseas mode, that initialisation waits until the phone-state
 * permission is granted; otherwise it runs at once.
 */
package com.sy.framework;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.core.entity.SAppInfo;
import com.s.core.plugin.SPluginManager;
import com.s.xx.permissions.PermissionListener;
import com.s.xx.permissions.SPermission;
import com.sy.framework.platform.SYSDKPlatform;
import com.sy.framework.share.SYSDKShare;

import java.util.Map;

public final class SYSDK {
    private static SYSDK sInstance;

    private SYSDK() {
        SPluginManager.getInstance().loadAllPlugins();
        SYSDKPlatform.getInstance();
        SYSDKShare.getInstance();
    }

    public final static SYSDK getInstance() {
        // Created on the first call; later calls return the same instance.
        if (null == sInstance) {
            sInstance = new SYSDK();
        }
        return sInstance;
    }

    /**
     * SDK初始化
     */
    public final void init(final Activity activity, Map<String, String> appInfo) {
        // A null map is rejected with an unchecked exception before anything is stored.
        if (null == appInfo) {
            throw new RuntimeException("初始化参数为空");
        }
        SDataCenter.getInstance().setAppInfo(new SAppInfo(appInfo));
        // The overseas flag is read here, so setOverseas has to be called before init to affect
        // this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SDataCenter.getInstance().isOverseas()) {
            SPermission mSPermission = new SPermission(activity);
            if (!SDataCenter.getInstance().isOverseas()) {
                // Requested in forced mode, so a refusal leads to the blocking dialog that ends
                // the app, and plugin init runs only from the success callback.
                mSPermission.checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, "游戏需要获得手机权限才能正常进行游戏，请前往设置页面打开获取手机信息权限", true, new PermissionListener() {
                    @Override
                    public void onRequestSuccess() {
                        SPluginManager.getInstance().init(activity);
                    }
                });
            }
        } else {
            SPluginManager.getInstance().init(activity);
        }
    }

    /**
     * SDK 释放
     */
    public final void release() {
        SPluginManager.getInstance().release();
    }

    /**
     * 设置是否为调试模式
     */
    public final void setDebug(boolean debug) {
        SDataCenter.getInstance().setDebug(debug);
    }

    /**
     * SDK 版本号
     */
    public final String getSDKVersion() {
        return SConsts.getSDKVersion();
    }

    /**
     * 设置认证颜色
     */
    public final void setCertificateColor(int color) {
        SDataCenter.getInstance().setCertificationColor(color);
    }

    /**
     * 设置接口地址
     */
    public void setApiURL(String apiURL) {
        SDataCenter.getInstance().setApiURL(apiURL);
    }

    /**
     * 设置是否是海外渠道
     */
    public void setOverseas(boolean isOverseas) {
        SDataCenter.getInstance().setOverseas(isOverseas);
    }
}
