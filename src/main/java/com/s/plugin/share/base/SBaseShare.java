/*
 * Base class for share channels. init stores the activity, orientation and config; doShare copies
 * the share content from the game's map into fields and sets the hasImage, hasText and hasLinkURL
 * flags for subclasses. Subclasses end a share by calling doShareSuccess or doShareFailure, which
 * send a String map to the share module.
 */
package com.s.plugin.share.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.s.core.common.SConsts;
import com.s.core.common.SLog;
import com.s.core.module.SModuleManager;
import com.s.core.plugin.SPlugin;
import com.s.plugin.share.entity.SShareError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各分享平台的公共部分：读取分享内容，结果通过分享Module回调给游戏，action见SConsts。
 */
public abstract class SBaseShare {
    protected Activity activity;
    protected int orientation;
    protected JSONObject config;

    /**
     * 分享来源（游戏传入）
     */
    protected int shareSource;
    protected boolean hasImage;
    protected boolean hasText;
    protected boolean hasLinkURL;
    protected String shareImageLocalPath;
    protected Bitmap shareImageData;
    protected String shareLinkURL;
    protected String shareDescription;
    protected String shareExtend;

    public boolean init(Activity activity, int orientation, JSONObject config) {
        SLog.d(this.getClass().getName() + "->init");
        this.activity = activity;
        this.orientation = orientation;
        this.config = config;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SLog.d(this.getClass().getName() + "->onActivityResult");
    }

    /**
     * info的key与字段同名：shareImageLocalPath、shareImageData（Bitmap）、shareLinkURL、
     * shareDescription、shareExtend。有图片=本地路径或图片数据；有文字=描述不为空。
     */
    public void doShare(Map<String, Object> info, int shareSource) {
        SLog.d(this.getClass().getName() + "->doShare info:" + info);
        this.shareSource = shareSource;
        shareImageLocalPath = (String) info.get("shareImageLocalPath");
        // These casts throw ClassCastException when a value has another type; a missing key gives
        // null.
        shareImageData = (Bitmap) info.get("shareImageData");
        shareLinkURL = (String) info.get("shareLinkURL");
        shareDescription = (String) info.get("shareDescription");
        shareExtend = (String) info.get("shareExtend");

        // An image counts if there is either a non-empty path or a Bitmap; for example an empty
        // path with a Bitmap still sets hasImage to true.
        hasImage = !isEmpty(shareImageLocalPath) || null != shareImageData;
        hasText = !isEmpty(shareDescription);
        hasLinkURL = !isEmpty(shareLinkURL);
    }

    protected void doShareSuccess(Map<String, String> result) {
        // A null result is replaced by an empty map, so the module never receives null.
        callback(SConsts.ACTION_SHARE_SUCCESS, null == result ? new HashMap<String, String>() : result);
    }

    protected void doShareFailure(SShareError error) {
        Map<String, String> result = new HashMap<String, String>();
        // The failure map holds code as a string, for example "-301" for ERROR_SHARE_CANCEL, plus
        // the message.
        result.put("code", error.code + "");
        result.put("message", error.message);
        callback(SConsts.ACTION_SHARE_FAILURE, result);
    }

    private boolean isEmpty(String value) {
        // Null and the empty string count as empty; a string of spaces does not.
        return null == value || value.isEmpty();
    }

    private void callback(int action, Map<String, String> result) {
        SLog.d(this.getClass().getName() + "->callback action:" + action + " result:" + result);
        // 分享Module的tag与分享插件的tag相同
        SModuleManager.getInstance().getModuleByTag(SPlugin.PLUGIN_SHARE)._callback(action, result);
    }
}
