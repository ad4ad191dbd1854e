/*
 * Forwards app lifecycle calls and game events to the Adjust, Facebook, Kochava and AppsFlyer
 * managers, each reached through its own getInstance singleton. applicationInit hands the shared
 * JSON config to every manager so each can read its own flags and keys, and it must run before the
 * other methods. Event methods pass one data map to every manager, so that map must hold every key
 * any enabled manager reads. Only Adjust gets resume and pause, Adjust gets no login call, and
 * several hooks such as onStart, onLevel and trackEvent have empty bodies and forward nothing.
 */
package com.jalmezo.advertise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalmezo.advertise.platform.Kochava.HTKochavaManager;
import com.jalmezo.advertise.platform.adjust.HTAdjustManager;
import com.jalmezo.advertise.platform.appsflyer.HTAppsFlyerManager;
import com.jalmezo.advertise.platform.facebook.HTFacebookManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 广告管理统一入口
 * @ClassName: DALAdvertiseManager
 */
public class DALAdvertiseManager {

    /**
     * Shared instance, built on the first getInstance call and reused after that.
     */
    private static DALAdvertiseManager manager;

    //---------------------------------------------------- 单例模式 ---------------------------------------------------.
	private DALAdvertiseManager() {

    }

    /**
     * The private constructor means this method is the only way to get an instance.
     */
    public static DALAdvertiseManager getInstance() {
        if (manager == null) {
            manager = new DALAdvertiseManager();
        }
        return manager;
    }

    /**
     * app初始化
     * @param mActivity   上下文
     */
    public void applicationInit(Context mActivity, JSONObject objConfig) {
        // Adjust reads its flags and starts its SDK at this point, during app init rather than in
        // onCreate.
        HTAdjustManager.getInstance().applicationInit(mActivity, objConfig);
        HTFacebookManager.getInstance().applicationInit(objConfig);
        // Kochava only stores its flags and app id here; its tracker is built later in onCreate.
        HTKochavaManager.getInstance().applicationInit(mActivity, objConfig);
        HTAppsFlyerManager.getInstance().applicationInit(mActivity, objConfig);
    }

    /**
     * 创建
     * @param mActivity
     */
    public void onCreate(Context mActivity)
    {
        HTFacebookManager.getInstance().onCreate(mActivity);
        // Must come after applicationInit, because Kochava builds its tracker here from the stored
        // id; any Kochava event sent before this call is dropped.
        HTKochavaManager.getInstance().onCreate(mActivity);
        HTAppsFlyerManager.getInstance().onCreate(mActivity);
    }

    /**
     * 启动
     * @param mActivity
     */
    public void onStart(Context mActivity)
    {
    }

    /**
     * 重启
     * @param mActivity
     */
    public void onRestart(Context mActivity)
    {
    }

    /**
     * 停止
     * @param mActivity
     */
    public void onStop(Context mActivity)
    {
    }

    /**
     * 恢复
     * @param mActivity
     */
    public void onResume(Context mActivity)
    {
        // Adjust is the only platform that receives resume and pause.
        HTAdjustManager.getInstance().onResume();
    }

    /**
     * 暂停
     * @param mActivity
     */
    public void onPause(Context mActivity)
    {
        HTAdjustManager.getInstance().onPause();
    }

    /**
     * 销毁
     * @param mActivity
     */
    public void onDestroy(Context mActivity)
    {
    }

    /**
     * @param mActivity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Context mActivity, int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * onNewIntent
     * @param mActivity
     */
    public void onNewIntent(Context mActivity)
    {
    }

    /**
     * @param mActivity
     * @param intent
     */
    public void onReceive(Context mActivity, Intent intent)
    {
    }

    /**
     * 注册事件
     * @param objConfig
     * @param data
     */
    public void onRegister(JSONObject objConfig, HashMap<String, Object> data)
    {
        // The data map must hold "userid", which Adjust and Kochava read with toString; if the key
        // is missing, either one throws NullPointerException while it is enabled.
        HTAdjustManager.getInstance().onRegister(objConfig, data);
        HTFacebookManager.getInstance().onRegister(data);
        HTKochavaManager.getInstance().onRegister(data);
        HTAppsFlyerManager.getInstance().onRegister(data);
    }

    /**
     * Adjust is left out of login, so only the other three platforms see this event.
     */
    public void onLogin(HashMap<String, Object> data)
    {
        HTFacebookManager.getInstance().onLogin(data);
        HTKochavaManager.getInstance().onLogin(data);
        HTAppsFlyerManager.getInstance().onLogin(data);
    }

    /**
     * 成功创建角色
     * @param objConfig
     * @param data
     */
    public void onCreateRole(JSONObject objConfig, HashMap<String, Object> data)
    {
        // Adjust reads roleId, roleName, zoneId, zoneName and roleLevel from the map, while
        // Kochava reads userid.
        HTAdjustManager.getInstance().onCreateRole(objConfig, data);
        HTFacebookManager.getInstance().onCreateRole(data);
        HTKochavaManager.getInstance().onCreateRole(data);
        HTAppsFlyerManager.getInstance().onCreateRole(data);
    }

    /**
     * 引导完成
     * @param objConfig
     * @param data
     */
    public void onFinishGuird(JSONObject objConfig, HashMap<String, Object> data)
    {
        // The map needs "newLevel" as numeric text plus "userid", and the config supplies
        // finish_guide_level.
        HTAdjustManager.getInstance().onFinishGuird(objConfig, data);
        HTFacebookManager.getInstance().onFinishGuird(objConfig, data);
        HTKochavaManager.getInstance().onFinishGuird(objConfig, data);
        HTAppsFlyerManager.getInstance().onFinishGuird(objConfig, data);
    }

    /**
     * 成功付费
     * @param objConfig
     * @param data
     */
    public void onPay(JSONObject objConfig, HashMap<String, Object> data)
    {
        // "amount" must be stored as a Double and "currency" must be present, because Adjust and
        // Kochava cast and read both.
        HTAdjustManager.getInstance().onPay(objConfig, data);
        HTFacebookManager.getInstance().onPay(data);
        HTKochavaManager.getInstance().onPay(data);
        HTAppsFlyerManager.getInstance().onPay(data);
    }

    /**
     * 成功升级
     * @param objConfig
     * @param data
     */
    public void onLevel(JSONObject objConfig, HashMap<String, Object> data)
    {
    }

    /**
     * 自定义事件
     * @param eventToken
     */
    public void trackEvent(String eventToken)
    {
    }

    /**
     * 自定义收益分析事件
     * @param eventToken
     */
    public void trackEventWithValue(String eventToken, String eventValue)
    {
    }

    /**
     * 自定义收益分析事件
     * @param revenue
     */
    public void trackEventWithValues(String eventToken, double revenue, Bundle bundle)
    {
    }

}
