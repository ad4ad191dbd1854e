/*
 * Sends the game's registration, login, role, tutorial, level and purchase events to Facebook app
 * events. applicationInit reads the on switch and the app id; onCreate then activates the app with
 * that id and creates the logger. Each event method checks both the enable flag and a non-null
 * logger, so events sent before onCreate are dropped without any log. userParams puts the user id
 * in a Bundle for every event except the purchase, which passes the amount as the value to sum and
 * the currency as its only parameter.
 */
package com.jalmezo.advertise.platform.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Facebook app events wrapper. Every event method does nothing until applicationInit enables it
 * and onCreate builds the logger.
 */
public class HTFacebookManager
{
	private static HTFacebookManager manager;

	/**
	 * Remains null until onCreate runs on an enabled instance; the event methods test this before
	 * logging.
	 */
	private AppEventsLogger logger;

	/**
	 * Read only on the enabled path and then used by activateApp in onCreate.
	 */
	private String appId;

	private boolean isFacebookEnable = false;

	public static HTFacebookManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTFacebookManager();
		}
		return manager;
	}

	public void applicationInit(JSONObject objConfig)
	{
		// Only the value 1 enables the Facebook events; any other value leaves them off.
		int isfacebookon = DALJSONHelper.getInt(objConfig, "Facebook_on");
		if(isfacebookon == 1)
		{
			DALLog.e("facebook_event_is_open");
			isFacebookEnable = true;
		}
		else
		{
			DALLog.e("facebook_event_is_close");
			isFacebookEnable = false;
			return;
		}
		appId = DALJSONHelper.getString(objConfig, "face_book_id");
	}

	/**
	 * The application context must be an Application, since it is cast for activateApp; activation
	 * happens before the logger is created.
	 */
	public void onCreate(Context mActivity)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		DALLog.e("facebook_event_logger_created");

		AppEventsLogger.activateApp((Application) mActivity.getApplicationContext(), appId);
		logger = AppEventsLogger.newLogger(mActivity);
	}

	public void onRegister(HashMap<String, Object> data)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		if(logger != null)
		{
			DALLog.e("facebook_event_logger： fb_mobile_complete_registration");
			logger.logEvent("fb_mobile_complete_registration", userParams(data));
		}
	}

	public void onLogin(HashMap<String, Object> data)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		if(logger != null)
		{
			DALLog.e("facebook_event_logger： fb_event_complete_login");
			logger.logEvent("fb_event_complete_login", userParams(data));
		}
	}

	public void onCreateRole(HashMap<String, Object> data)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		if(logger != null)
		{
			DALLog.e("facebook_event_logger： fb_event_create_role");
			logger.logEvent("fb_event_create_role", userParams(data));
		}
	}

	public void onFinishGuird(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		if(logger != null)
		{
			// Same rules as Kochava: the tutorial event only at a positive finish_guide_level,
			// and the fixed 15, 30 and 50 milestones besides it.
			int finishGuideLevel = DALJSONHelper.getInt(objConfig, "finish_guide_level", -1);
			int newLevel = Integer.parseInt(data.get("newLevel").toString());

			// One Bundle is shared by both events, so with finish_guide_level 30 and newLevel 30
			// the tutorial and level-30 events carry the same userid.
			Bundle params = userParams(data);

			if(finishGuideLevel > 0 && newLevel == finishGuideLevel)
			{
				DALLog.e("facebook_event_logger： fb_mobile_tutorial_completion");
				logger.logEvent("fb_mobile_tutorial_completion", params);
			}
			if(newLevel == 15 || newLevel == 30 || newLevel == 50)
			{
				DALLog.e("facebook_event_logger： fb_event_complete_level_" + newLevel);
				logger.logEvent("fb_event_complete_level_" + newLevel, params);
			}
		}
	}

	public void onPay(HashMap<String, Object> data)
	{
		if(!isFacebookEnable)
		{
			return;
		}
		if(logger != null)
		{
			// "amount" must be a Double object, and "currency" must be present, or this throws
			// before anything is logged.
			double amount = (Double)data.get("amount");
			String currency = data.get("currency").toString();

			DALLog.e("facebook_event_logger： fb_mobile_purchase " + amount +" " + currency);

			Bundle params = new Bundle();
			params.putString("fb_currency", currency);
			// The amount goes in as the event's value to sum, not as a Bundle entry.
			logger.logEvent("fb_mobile_purchase", amount, params);
		}
	}

	private Bundle userParams(HashMap<String, Object> data)
	{
		Bundle params = new Bundle();
		// A missing "userid" throws NullPointerException before the event is logged.
		params.putString("userid", data.get("userid").toString());
		return params;
	}
}
