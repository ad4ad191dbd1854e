/*
 * Parses the login-verification response into typed results: a user, an optional activation
 * prompt, an optional app-update record and optional platform-protection settings. The base class
 * supplies code, message, jsonResponse and jsonData, and the constructor reads from them. The
 * user, activation and compliance fields come only from the data object, and only for codes 0,
 * 30002 and 40000. The update record and the protection record come from the top-level response
 * and are built only for their own codes. Each parse failure is caught and printed, so the
 * matching field simply stays null.
 */
package com.s.plugin.platform.entity;

import com.s.core.entity.SAppUpdateInfo;
import com.s.core.entity.SHttpEntityBase;
import com.s.core.language.SLanguage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK登录验证
 * 
 */
public final class SLoginVerify extends SHttpEntityBase {

    /**
     * 登录受限
     */
    public static final int LOGIN_LIMIT = 30001;
    /**
     * 有新版本
     */
    public static final int LOGIN_NEW_VERSION = 30002;
    /**
     * 登录token超时
     */
    public static final int LOGIN_TOKEN_TIME_OUT = 30000;
    /**
     * Code for the platform-protection response; the handler shows it at most once unless the
     * server forces the message box.
     */
    public static final int LOGIN_PLATFORM_PROTECT = 40000;
    /**
     * 用户信息
     */
    public SUser user;
    /**
     * 激活码信息
     */
    public SLoginActivate activate;
    /**
     * title（SDK自定义，成功失败均返回）
     */
    public String title = SLanguage.getInstance().getLocalizedString("hint");
    /**
     * 游戏更新信息
     */
    public SAppUpdateInfo appUpdateInfo;
    /**
     * 第三方SDK
     */
    public JSONObject jsonSDK;
    /**
     * 是否自更新
     */
    public boolean isUpdateBySelf;
    /**
     * Values for openType: 0 sends the update URL to a browser, and 1 downloads the APK inside the
     * app.
     */
    public static final int OPEN_TYPE_BROWSER = 0;
    public static final int OPEN_TYPE_IN_APP = 1;

    /**
     * 打开类型(0:浏览器打开;1:内部打开)
     */
    public int openType;
    /**
     * 防沉迷状态，默认为0
     */
    public int antiAddictionEnabledStatus;
    /**
     * 是否开启实名认证弹窗（0：未开启，1：开启）
     */
    public int showCertification = 0;
    /**
     * 实名认证状态（0：未认证，1：未成年，2：成年）
     */
    public int realNameStatus = 2;
    /**
     * 是否节假日（0：非假期，1：节假日）
     */
    public int isHoliday = 0;
    /**
     * 平台保护信息
     */
    public SPlatformProtect platformProtect;

    public SLoginVerify(String rawResponse) {
        super(rawResponse);
        // The title falls back to the localized "hint" string both when the response has no
        // parsable JSON and when it has no "title" key.
        if (null != jsonResponse) {
            title = jsonResponse.optString("title",
                    SLanguage.getInstance().getLocalizedString("hint"));
        }
        // Only these three codes carry user data, so an update or protection response can still
        // finish as a login.
        if (0 == code || LOGIN_NEW_VERSION == code || LOGIN_PLATFORM_PROTECT == code) {
            if (null != jsonData) {
                antiAddictionEnabledStatus = jsonData.optInt("anti_addiction", 0);
                showCertification = jsonData.optInt("show_certification", 0);
                // A missing key gives 0 here, which overwrites the field default of 2 whenever the
                // data object exists.
                realNameStatus = jsonData.optInt("real_name_status", 0);
                isHoliday = jsonData.optInt("is_holiday", 0);
                // 登录成功
                try {
                    // uid, puid, pfid and token are required; if any is missing the exception
                    // skips the assignment below and user stays null.
                    SUser user = new SUser();
                    user.userId = jsonData.getString("uid");
                    user.platformUserId = jsonData.getString("puid");
                    user.platformId = jsonData.getInt("pfid");
                    user.token = jsonData.getString("token");
                    user.appId = jsonData.optInt("appid", 0);
                    user.extend = jsonData.optJSONObject("custom");
                    // -1 marks "no group", and SUser then leaves groupId out of its property map.
                    user.groupId = jsonData.optInt("groupid", -1);
                    user.mediaId = jsonData.optString("mdid", null);
                    this.user = user;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (jsonData.has("sdk")) {
                    jsonSDK = jsonData.optJSONObject("sdk");
                }
                if (jsonData.has("activate")) {
                    JSONObject jsonOrder = jsonData.optJSONObject("activate");
                    try {
                        SLoginActivate activate = new SLoginActivate();
                        // status, title and message are required and the rest are optional;
                        // optString without a default gives an empty string, so an absent url
                        // becomes "" and the handler treats it as "don't open a page".
                        activate.status = jsonOrder.getInt("status");
                        activate.title = jsonOrder.getString("title");
                        activate.message = jsonOrder.getString("message");
                        activate.confirmTitle = jsonOrder.optString("ok_btn_text");
                        activate.cancelTitle = jsonOrder.optString("cancel_btn_text");
                        activate.url = jsonOrder.optString("url", "");
                        this.activate = activate;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Update fields are read from the top-level response, not from the data object.
            if (LOGIN_NEW_VERSION == code) {
                try {
                    isUpdateBySelf = 1 == jsonResponse.getInt("is_update_by_self");
                    openType = jsonResponse.getInt("open_type");
                    SAppUpdateInfo info = new SAppUpdateInfo();
                    info.versionCode = jsonResponse.getInt("vcode");
                    info.versionName = jsonResponse.getString("vname");
                    // The update text uses "|" as a line separator; for example "Fixes|New map"
                    // becomes two lines.
                    info.content = this.message.replace("|", "\n");
                    info.url = jsonResponse.getString("updateurl");
                    info.isForce = 1 == jsonResponse.getInt("isforce");
                    appUpdateInfo = info;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (LOGIN_PLATFORM_PROTECT == code) {
                try {
                    SPlatformProtect protect = new SPlatformProtect();
                    // popout_type 1 forces the protection dialog even if it was shown before; any
                    // other value leaves that choice to the handler's stored flag.
                    protect.showMessageBox = (1 == jsonResponse.getInt("popout_type")) ? true :false;
                    protect.cancelAction = jsonResponse.getInt("cancel_act");
                    protect.downloadURL = jsonResponse.getString("dl_url");
                    platformProtect = protect;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 激活信息
     * 
     * 
     */
    public final class SLoginActivate {
        /**
         * 是否显示激活码
         */
        public int status;
        /**
         * Values for status: only 1 makes the handler show the activation-code dialog.
         */
        public final int STATUS_DISABLED = 0;
        public final int STATUS_ENABLED = 1;
        /**
         * 弹窗标题
         */
        public String title;
        /**
         * 自定义信息
         */
        public String message;
        /**
         * 确认按钮显示的文字
         */
        public String confirmTitle;
        /**
         * 取消按钮显示的文字
         */
        public String cancelTitle;
        /**
         * 网页链接，为空不跳转
         */
        public String url;
    }
}
