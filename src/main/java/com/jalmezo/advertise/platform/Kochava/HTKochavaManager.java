/*
 * Turns game events into Kochava tracker calls through a singleton that is built lazily.
 * applicationInit reads the on/off flag, the app id and the debug flag from the config, and
 * onCreate then builds the Feature tracker with that id. Every event method returns early when
 * Kochava is disabled or the tracker is still null. Registration, tutorial completion and purchase
 * are sent as standard events, while login, role creation and level milestones are sent as named
 * custom events carrying the user id.
 */
package com.jalmezo.advertise.platform.Kochava;

import android.content.Context;
import android.os.Bundle;

import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;

import java.util.HashMap;

import org.json.JSONObject;

public class HTKochavaManager
{
	private static HTKochavaManager manager;

	/**
	 * Stays null until onCreate runs with tracking enabled.
	 */
	private Feature kTracker;
	
	/**
	 * App id read from the config, held from applicationInit until onCreate uses it.
	 */
	private String  guid;
	
	/**
	 * Only applicationInit sets this, so every method does nothing if applicationInit was never
	 * called.
	 */
	private boolean isKochavaEnable = false;
	
	public static HTKochavaManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTKochavaManager();
		}
		return manager;
	}
	
	public void applicationInit(Context context, JSONObject objConfig)
	{
		// A value of 1 disables Kochava and returns before the id and debug flag are read; any
		// other value enables it.
		int iskochavaclose = DALJSONHelper.getInt(objConfig, "Kochava_event_is_close");
		if(iskochavaclose == 1)
		{
			DALLog.e("Kochava_event_is_close");
			isKochavaEnable = false;
			return;
		}
		else
		{
			DALLog.e("Kochava_event_is_open");
			isKochavaEnable = true;
		}
		guid = DALJSONHelper.getString(objConfig, "Kochava_event_guid");
		int iskochavadebug = DALJSONHelper.getInt(objConfig, "Kochava_event_is_debug");
		if(iskochavadebug == 1)
		{
			DALLog.e("Kochava_event_is_debug");
			//Kochava
			Feature.enableDebug(true);
		}
	}
	
	public void onCreate(Context mActivity) 
	{
		if(!isKochavaEnable)
		{
			return;
		}
		DALLog.e("Kochava_event_kTracker_created");
		
		HashMap<String, Object> settings = new HashMap<String, Object>();
		settings.put(Feature.INPUTITEMS.KOCHAVA_APP_ID,guid);
		// Each call to onCreate replaces the tracker with a new one.
		kTracker = new Feature(mActivity, settings);
	}
	
	public void onLevel(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
		}
	}
	
	public void onRegister(HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
			DALLog.e("Kochava_event_onRegister");
			
			EventParameters completeParams = new EventParameters(EventType.RegistrationComplete);
			// Throws NullPointerException when "userid" is missing from the map.
			String userid = data.get("userid").toString();
			
			completeParams.userId(userid);

			kTracker.eventStandard(completeParams);
		}
	}

	public void onLogin(HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
			DALLog.e("Kochava_event_complete_login");
			
			String userid = data.get("userid").toString();
			
			final HashMap<String, String> identityLinkMap = new HashMap<String, String>();
			identityLinkMap.put("userid", userid);
			// The user id is sent twice: once as the linked identity and again as the value of the
			// custom login event.
			kTracker.linkIdentity(identityLinkMap);
			kTracker.event("Kochava_event_complete_login", data.get("userid").toString());
		}
	}
	
	public void onCreateRole(HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
			DALLog.e("Kochava_event_create_role");
			
			kTracker.event("Kochava_event_create_role", data.get("userid").toString());
		}
	}

	public void onFinishGuird(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
			// The guide event fires only when the configured level is positive and matches
			// exactly; for example, finish_guide_level 10 with newLevel "10" sends
			// TutorialComplete, while a setting of 0 or less, such as -1, never does.
			int finishGuideLevel = DALJSONHelper.getInt(objConfig, "finish_guide_level", -1);
			int newLevel = Integer.parseInt(data.get("newLevel").toString());
			
			Bundle params = new Bundle();
			params.putString("userid", data.get("userid").toString());
			
			if(finishGuideLevel > 0)
			{
				if(newLevel == finishGuideLevel)
				{
					DALLog.e("Kochava_event_： onFinishGuird");
					
					EventParameters completeParams = new EventParameters(EventType.TutorialComplete);
					String userid = data.get("userid").toString();
					completeParams.userId(userid);

					kTracker.eventStandard(completeParams);
				}
			}
			// The milestone checks do not depend on the guide check, so newLevel 15 with
			// finish_guide_level 15 sends both events.
			if(newLevel == 15)
			{
				DALLog.e("facebook_event_logger： fb_event_complete_level_15");
				kTracker.event("Kochava_event_achieve_level15", data.get("userid").toString());
			}
			if(newLevel == 30)
			{
				DALLog.e("facebook_event_logger： fb_event_complete_level_30");
				kTracker.event("Kochava_event_achieve_level30", data.get("userid").toString());
			}
			if(newLevel == 50)
			{
				DALLog.e("facebook_event_logger： fb_event_complete_level_50");
				kTracker.event("Kochava_event_achieve_level50", data.get("userid").toString());
			}
		}
	}
	
	public void onPay(HashMap<String, Object> data)
	{
		if(!isKochavaEnable)
		{
			return;
		}
		if(kTracker != null)
		{
			// amount must be stored as a Double: an Integer throws ClassCastException, and null
			// throws NullPointerException on unboxing.
			double amount = (Double)data.get("amount");
			String currency = data.get("currency").toString();
			
			DALLog.e("Kochava_event_onPay :" + amount +" " + currency);
				
			EventParameters completeParams = new EventParameters(EventType.Purchase);
			// The price is narrowed to float, so 4.99 becomes the nearest float value.
			completeParams.price((float)amount);
			completeParams.currency(currency);

			kTracker.eventStandard(completeParams);
		}
		
	}
	
}
