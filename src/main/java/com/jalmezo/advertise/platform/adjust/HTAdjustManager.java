/*
 * Wraps the Adjust SDK in a singleton controlled by one enable flag. applicationInit reads the
 * flag, the app token and the debug setting from the config and starts Adjust; until it runs, the
 * flag is false and every method returns early. onResume and onPause pass the lifecycle on to
 * Adjust. Each game event builds an AdjustEvent whose token is read from the config at call time,
 * adds partner parameters or revenue from the data map, and then tracks it.
 */
package com.jalmezo.advertise.platform.adjust;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;

import java.util.HashMap;

import org.json.JSONObject;

public class HTAdjustManager
{
	private static HTAdjustManager manager;

	private boolean isAdjustEnable = false;
	
	public static HTAdjustManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTAdjustManager();
		}
		return manager;
	}
	
	public void applicationInit(Context mActivity, JSONObject objConfig)
	{
		// A value of 1 disables Adjust and returns before any SDK setup.
		int isadjustclose = DALJSONHelper.getInt(objConfig, "adjust_is_close");
		if(isadjustclose == 1)
		{
			DALLog.e("adjust_is_close");
			isAdjustEnable = false;
			return;
		}
		else
		{
			DALLog.e("adjust_is_open");
			isAdjustEnable = true;
		}
		String appToken = DALJSONHelper.getString(objConfig, "adjust_app_token");
		// The environment defaults to the literal "production"; a debug flag of 1 switches it to
		// sandbox and also turns on verbose logging below.
		String environment = "production";
		int isadjustdebug = DALJSONHelper.getInt(objConfig, "adjust_debug_enabled");
		if(isadjustdebug == 1)
		{
			environment = AdjustConfig.ENVIRONMENT_SANDBOX;
		}
		AdjustConfig config = new AdjustConfig(mActivity, appToken, environment);
		if(isadjustdebug == 1)
		{
			DALLog.e("adjust_is_debug");
			config.setLogLevel(LogLevel.VERBOSE);
		}
		Adjust.onCreate(config);
	}
	
	/**
	 * 暂停
	 */
	public void onPause()
	{
		if(!isAdjustEnable)
		{
			return;
		}
		DALLog.e("adjust onPause");
		Adjust.onPause();
	}
	
	/**
	 * 恢复
	 */
	public void onResume()
	{
		if(!isAdjustEnable)
		{
			return;
		}
		DALLog.e("adjust onResume");
		Adjust.onResume();
	}
	
	/**
	 * 注册
	 * @param objConfig
	 * @param data
	 */
	public void onRegister(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isAdjustEnable)
		{
			return;
		}
		DALLog.e("adjust onRegister");
		// The event token is read from the config on each call, so the config passed in must hold
		// this key; the user id goes out as partner parameter "uid".
		AdjustEvent event = new AdjustEvent(DALJSONHelper.getString(objConfig, "adjust_event_token_create_account"));
		String userid = data.get("userid").toString();
		event.addPartnerParameter("uid", userid);
		Adjust.trackEvent(event);
	}
	
	/**
	 * 登录
	 * @param objConfig
	 * @param data
	 */
	public void onLogin(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isAdjustEnable)
		{
			
		}
	}
	
	public void onCreateRole(JSONObject objConfig, HashMap<String, Object> data)
	{	
		if(!isAdjustEnable)
		{
			return;
		}
		AdjustEvent event = new AdjustEvent(DALJSONHelper.getString(objConfig, "adjust_event_token_create_role"));
		
		// All five keys are required; a missing one throws NullPointerException before anything is
		// tracked.
		String roleId = data.get("roleId").toString();
		String roleName = data.get("roleName").toString();
		String zoneId = data.get("zoneId").toString();
		String zoneName = data.get("zoneName").toString();
		String roleLevel = data.get("roleLevel").toString();
		
		event.addPartnerParameter("roleId", roleId);
		event.addPartnerParameter("roleName", roleName);
		event.addPartnerParameter("zoneId", zoneId);
		event.addPartnerParameter("zoneName", zoneName);
		event.addPartnerParameter("roleLevel", roleLevel);
		Adjust.trackEvent(event);
	}
	
	
	
	public void onFinishGuird(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isAdjustEnable)
		{
			return;
		}
		// Same rule as Kochava: the configured level must be positive and equal newLevel, e.g. 10
		// and "10" tracks the guide token; non-numeric newLevel text throws NumberFormatException.
		int finishGuideLevel = DALJSONHelper.getInt(objConfig, "finish_guide_level", -1);
		int newLevel = Integer.parseInt(data.get("newLevel").toString());
		
		if(finishGuideLevel > 0)
		{
			if(newLevel == finishGuideLevel)
			{
				DALLog.e("adjust onFinishGuird");
				AdjustEvent event = new AdjustEvent(DALJSONHelper.getString(objConfig, "adjust_event_token_guide_finish"));
				String userid = data.get("userid").toString();
				event.addPartnerParameter("uid", userid);
				Adjust.trackEvent(event);
			}
		}
	}
	
	public void onLevel(HashMap<String, Object> datas)
	{
		if(!isAdjustEnable)
		{
			return;
		}
	}
	
	public void onPay(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isAdjustEnable)
		{
			return;
		}
		// amount must be a Double object, otherwise the cast or the unboxing throws.
		double amount = (Double)data.get("amount");
		String currency = data.get("currency").toString();
		
		DALLog.e("adjust onPay :" + amount +" " + currency);
			
		AdjustEvent event = new AdjustEvent(DALJSONHelper.getString(objConfig, "adjust_event_token_pay_success"));
	
		// Revenue is attached with the currency string exactly as given, e.g. 4.99 with "USD".
		event.setRevenue(amount, currency);
		Adjust.trackEvent(event);
	}
}
