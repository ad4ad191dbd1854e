/*
 * Share plugin that creates a single SShareFacebook during init, giving it the app's direction and
 * platform SDK parameters, then forwards activity results and share requests to it.
 */
package com.s.plugin.share;

import android.app.Activity;
import android.content.Intent;

import com.s.core.common.SDataCenter;
import com.s.core.plugin.SPlugin;
import com.s.plugin.share.facebook.SShareFacebook;

import java.util.Map;

/**
 * 分享插件（SPluginManager按类名加载），目前只有Facebook分享
 */
public final class SShareWrapper extends SPlugin {

    private SShareFacebook shareFacebook;

    public SShareWrapper() {
    }

    @Override
    public int getTag() {
        return SPlugin.PLUGIN_SHARE;
    }

    @Override
    protected void init(final Activity activity) {
        super.init(activity);
        shareFacebook = new SShareFacebook();
        shareFacebook.init(activity, SDataCenter.getInstance().getAppInfo().direction,
                SDataCenter.getInstance().getPlatformSDKParams(activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareFacebook is created in init, so this forwarding depends on init having already run.
        shareFacebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 游戏调用的分享接口（SYSDKShare通过反射调用），在UI线程执行
     */
    public void doShare(final Map<String, Object> info, final int shareSource) {
        // The share is posted with runOnUiThread, so the caller may be on any thread; the info map
        // is read later, on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareFacebook.doShare(info, shareSource);
            }
        });
    }
}
