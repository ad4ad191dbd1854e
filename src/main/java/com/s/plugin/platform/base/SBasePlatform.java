/*
 * Shared flow for platform plugins. init runs initSDK, and the subclass reports success through
 * doInitSDKSuccess, which also resumes a login the game requested before init finished. Login
 * results are checked with the server through SLoginVerifyHandler. Payment first creates a server
 * order from payInfo and the current user, then passes it to the subclass's doPay(SPayOrder).
 * Every outcome reaches the game through callback, which picks the module whose tag equals this
 * plugin's tag and passes it an action constant and a String map. The user, role and pay fields
 * hold the state these steps share.
 */
package com.s.plugin.platform.base;

import android.app.Activity;

import com.s.core.certificate.SCertificationDialog;
import com.s.core.certificate.SVerifyListener;
import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.entity.SAppInfo;
import com.s.core.entity.SAppUpdateInfo;
import com.s.core.entity.SError;
import com.s.core.module.SModuleManager;
import com.s.core.plugin.platform.SBasePluginPlatform;
import com.s.plugin.platform.entity.SLoginVerify;
import com.s.plugin.platform.entity.SPayInfo;
import com.s.plugin.platform.entity.SPayOrder;
import com.s.plugin.platform.entity.SRoleInfo;
import com.s.plugin.platform.entity.SUser;
import com.s.plugin.platform.request.SCreatePayOrderListener;
import com.s.plugin.platform.request.SLoginVerifyHandler;
import com.s.plugin.platform.request.SLoginVerifyListener;
import com.s.plugin.platform.request.SPayOrderHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台插件的公共流程：初始化、登录验证、注销、支付下单、退出。
 * 结果通过平台Module（tag与插件相同）回调给游戏，action见SConsts。
 */
public abstract class SBasePlatform extends SBasePluginPlatform {

    /**
     * 是否已调用过initSDK（由子类设置）
     */
    protected boolean isDidCallInitSDK;
    /**
     * 游戏是否已请求登录，初始化成功后自动登录
     */
    protected boolean isDidCallLogin;
    /**
     * 是否初始化成功
     */
    protected boolean isInitSucceed;
    /**
     * 当前登录用户，未登录为null
     */
    protected SUser user;
    /**
     * 最近一次设置的角色信息
     */
    protected SRoleInfo roleInfo;
    /**
     * 当前支付信息
     */
    protected SPayInfo payInfo;

    /**
     * Filled in by getPlatformSDKParams; null means it has not been loaded yet.
     */
    private JSONObject platformSDKParams;

    /**
     * 初始化第三方SDK，成功后调用doInitSDKSuccess
     */
    protected abstract void initSDK();

    /**
     * 平台防沉迷
     */
    protected abstract void doPlatformAntiAddiction();

    /**
     * 用已创建的订单调起平台支付
     */
    protected abstract void doPay(SPayOrder payOrder);

    @Override
    protected void init(final Activity activity) {
        super.init(activity);
        // The subclass's SDK setup starts after the base plugin's init, and it must later call
        // doInitSDKSuccess for the game to receive ACTION_INIT_SUCCESS.
        initSDK();
    }

    @Override
    public boolean hasPlatformUserCenter() {
        return false;
    }

    @Override
    public void doAntiAddictionQuery() {
        super.doAntiAddictionQuery();
        // The base query runs first, then the platform-specific anti-addiction step.
        doPlatformAntiAddiction();
    }

    /**
     * 初始化成功：回调游戏，初始化前已请求的登录在此继续
     */
    protected void doInitSDKSuccess() {
        // The flag is set before the callback, so code reacting to ACTION_INIT_SUCCESS already
        // sees the plugin as initialized.
        isInitSucceed = true;
        callback(SConsts.ACTION_INIT_SUCCESS, new HashMap<String, String>());
        // If the game asked to log in before init completed, that login starts now.
        if (isDidCallLogin) {
            doLogin();
        }
    }

    /**
     * 向服务器验证平台登录结果
     */
    protected void doLoginVerify(Map<String, String> params) {
        new SLoginVerifyHandler(getActivity(), params, new SLoginVerifyListener() {
            @Override
            public void onLoginVerifySuccess(SLoginVerify loginVerify) {
                // The verified user is stored before any callback, so getUser and
                // getCreatePayOrderParams can see it.
                user = loginVerify.user;
                // 需要实名认证且未认证时弹出认证框，登录结果照常回调
                if (1 == loginVerify.showCertification && 0 == loginVerify.realNameStatus) {
                    // The dialog's listener only logs the returned status; nothing from it is sent
                    // to the game.
                    new SCertificationDialog(getActivity(), user.userId, new SVerifyListener() {
                        @Override
                        public void onSuccess(String verifyStatus) {
                            SLog.i("实名认证成功，real_name_status=" + verifyStatus);
                        }
                    }).show();
                }
                // The user's property map becomes the login result passed to the game.
                callback(SConsts.ACTION_LOGIN_SUCCESS, user.getPropertys());
            }

            @Override
            public void onLoginVerifyFailure(SError error) {
                doLoginFailure(error);
            }

            @Override
            public void onActivateCanceled() {
                callback(SConsts.ACTION_ACTIVATE_CANCEL, new HashMap<String, String>());
            }

            @Override
            public void onGameUpdate(SAppUpdateInfo appUpdateInfo) {
                // The callback map is String to String, so numeric and flag values are turned into
                // strings with + ""; for example versionCode 12 becomes "12".
                Map<String, String> result = new HashMap<String, String>();
                result.put("versionCode", appUpdateInfo.versionCode + "");
                result.put("versionName", appUpdateInfo.versionName);
                result.put("content", appUpdateInfo.content);
                result.put("url", appUpdateInfo.url);
                result.put("isForce", appUpdateInfo.isForce + "");
                callback(SConsts.ACTION_GAME_UPDATE, result);
            }
        });
    }

    protected void doLoginFailure(SError error) {
        callback(SConsts.ACTION_LOGIN_FAILURE, getErrorResult(error));
    }

    /**
     * 切换帐号时本地注销
     */
    protected void doAccountSwitchLogoutSuccess() {
        // Clearing user first makes getUser return null by the time the game handles
        // ACTION_LOGOUT.
        user = null;
        callback(SConsts.ACTION_LOGOUT, new HashMap<String, String>());
    }

    /**
     * 先向服务器下单，成功后调用doPay(SPayOrder)
     */
    @Override
    public void doPay(final Map<String, String> map) {
        // payInfo is replaced on every call, so getCreatePayOrderParams reads the payment
        // currently being placed.
        super.doPay(map);
        payInfo = new SPayInfo(map);
        new SPayOrderHandler(getActivity(), getCreatePayOrderParams(), new SCreatePayOrderListener() {
            @Override
            public void onCreatePayOrderSuccess(SPayOrder payOrder) {
                // This calls the abstract doPay(SPayOrder) overload, not this Map overload again.
                doPay(payOrder);
            }

            @Override
            public void onCreatePayOrderFailure(SError error) {
                // A failure to create the order is reported as ACTION_PAY_FAILURE without
                // involving the subclass.
                doPayFailure(error);
            }
        });
    }

    /**
     * 下单参数：支付信息与用户信息
     */
    protected Map<String, String> getCreatePayOrderParams() {
        Map<String, String> params = new HashMap<String, String>();
        // User properties are added last, so when a key is in both maps the user's value wins.
        // Both a logged-in user and a payInfo set by doPay are required here.
        params.putAll(payInfo.getPropertys());
        params.putAll(user.getPropertys());
        return params;
    }

    protected void doPaySuccess() {
        callback(SConsts.ACTION_PAY_SUCCESS, new HashMap<String, String>());
    }

    protected void doPayFailure(SError error) {
        callback(SConsts.ACTION_PAY_FAILURE, getErrorResult(error));
    }

    protected void doGameExit() {
        callback(SConsts.ACTION_GAME_EXIT, new HashMap<String, String>());
    }

    protected void doPlatformExit() {
        callback(SConsts.ACTION_PLATFORM_EXIT, new HashMap<String, String>());
    }

    @Override
    public void setRoleInfo(Map<String, String> info) {
        super.setRoleInfo(info);
        roleInfo = new SRoleInfo(info);
    }

    @Override
    public Map<String, String> getUser() {
        // Returns null, not an empty map, when nobody is logged in.
        return null == user ? null : user.getPropertys();
    }

    protected SAppInfo getAppInfo() {
        return SDataCenter.getInstance().getAppInfo();
    }

    /**
     * assets中的平台参数，第一次使用时读取
     */
    protected JSONObject getPlatformSDKParams() {
        if (null == platformSDKParams) {
            // If the loader returns null, it is called again on the next use.
            platformSDKParams = SDataCenter.getInstance().getPlatformSDKParams(getActivity());
        }
        return platformSDKParams;
    }

    private Map<String, String> getErrorResult(SError error) {
        Map<String, String> result = new HashMap<String, String>();
        // Builds {code, message} with code as a decimal string; for example code -100 gives
        // "-100".
        result.put("code", error.code + "");
        result.put("message", error.message);
        return result;
    }

    private void callback(int action, Map<String, String> result) {
        SLog.d(this.getClass().getName() + "->callback action:" + action + " result:" + result);
        // getTag() decides which module receives the action and result.
        SModuleManager.getInstance().getModuleByTag(getTag())._callback(action, result);
    }
}
