/*
 * Forwards the game's registration, login, role, tutorial, level and payment events to AppsFlyer,
 * guarded by an enable flag that applicationInit sets from the "AppsFlyer_on" config value.
 * applicationInit must run first: it stores the Context that every logEvent call uses, then calls
 * init and start with the dev key and the conversion listener declared at the bottom. Events tied
 * to a user go through userValues, which sends only "userid"; onPay sends revenue and currency
 * instead. A single instance is created lazily by getInstance.
 */
package com.jalmezo.advertise.platform.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer wrapper. Every method does nothing until applicationInit enables it and starts
 * AppsFlyer with the dev key.
 */
public class HTAppsFlyerManager
{
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static HTAppsFlyerManager manager;

	/**
	 * Set only on the enabled path of applicationInit; every logEvent call passes it, so it must
	 * be set before any event is sent.
	 */
	private Context mContext;

	/**
	 * A later applicationInit with any value other than 1 turns this back off, but it leaves the
	 * earlier mContext in place.
	 */
	private boolean isAppsFlyerEnable = false;

	public static HTAppsFlyerManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTAppsFlyerManager();
		}
		return manager;
	}

	public void applicationInit(Context context, JSONObject objConfig)
	{
		// Only the value 1 enables AppsFlyer; any other value leaves it off.
		int isappsflyeron = DALJSONHelper.getInt(objConfig, "AppsFlyer_on");
		if(isappsflyeron == 1)
		{
			DALLog.e("AppsFlyer_is_open");
			isAppsFlyerEnable = true;
		}
		else
		{
			DALLog.e("AppsFlyer_is_close");
			isAppsFlyerEnable = false;
			return;
		}
		// Stored only after the enable check, so a disabled config never records a Context.
		mContext = context;
		String devKey = DALJSONHelper.getString(objConfig, "AppsFlyer_dev_key");
		// conversionListener is an instance field initializer, so it already exists by the time
		// this runs on an instance from getInstance.
		AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
		AppsFlyerLib.getInstance().start(context);
	}

	/**
	 * mActivity must really be an Activity, because it is cast to one for sendDeepLinkData; any
	 * other Context throws ClassCastException.
	 */
	public void onCreate(Context mActivity)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		// A deep link that opened the game is attributed here and kept as "deeplinkAttribution".
		AppsFlyerLib.getInstance().sendDeepLinkData((Activity) mActivity);
	}

	public void onRegister(HashMap<String, Object> data)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		DALLog.e("AppsFlyer_event： af_complete_registration");
		AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration", userValues(data));
	}

	public void onLogin(HashMap<String, Object> data)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		DALLog.e("AppsFlyer_event： af_login");
		AppsFlyerLib.getInstance().logEvent(mContext, "af_login", userValues(data));
	}

	public void onCreateRole(HashMap<String, Object> data)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		DALLog.e("AppsFlyer_event： af_create_role");
		AppsFlyerLib.getInstance().logEvent(mContext, "af_create_role", userValues(data));
	}

	public void onFinishGuird(JSONObject objConfig, HashMap<String, Object> data)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		// Same rules as Kochava: the tutorial event only at a positive finish_guide_level, and
		// the fixed 15, 30 and 50 milestones besides it.
		int finishGuideLevel = DALJSONHelper.getInt(objConfig, "finish_guide_level", -1);
		// data must hold "newLevel" whose text parses as an int; a missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		int newLevel = Integer.parseInt(data.get("newLevel").toString());

		// A missing "finish_guide_level" reads as -1, so the tutorial event is skipped entirely.
		if(finishGuideLevel > 0 && newLevel == finishGuideLevel)
		{
			DALLog.e("AppsFlyer_event： af_tutorial_completion");
			AppsFlyerLib.getInstance().logEvent(mContext, "af_tutorial_completion", userValues(data));
		}
		// Both checks are independent, so with finish_guide_level 15 and newLevel 15,
		// af_tutorial_completion and then af_complete_level_15 are both logged.
		if(newLevel == 15 || newLevel == 30 || newLevel == 50)
		{
			DALLog.e("AppsFlyer_event： af_complete_level_" + newLevel);
			AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_level_" + newLevel, userValues(data));
		}
	}

	public void onPay(HashMap<String, Object> data)
	{
		if(!isAppsFlyerEnable)
		{
			return;
		}
		// The "amount" value must be a Double object: an Integer throws ClassCastException, and a
		// missing value throws NullPointerException on unboxing.
		double amount = (Double)data.get("amount");
		String currency = data.get("currency").toString();

		DALLog.e("AppsFlyer_event： af_purchase " + amount +" " + currency);

		// The purchase event carries no userid, unlike the other events.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("af_revenue", amount);
		values.put("af_currency", currency);
		AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", values);
	}

	private Map<String, Object> userValues(HashMap<String, Object> data)
	{
		Map<String, Object> values = new HashMap<String, Object>();
		// A missing "userid" throws NullPointerException here, before any event is logged.
		values.put("userid", data.get("userid").toString());
		return values;
	}

	// Deep-link attribution results are only logged.
	private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
	{
		@Override
		public void onAppOpenAttribution(Map<String, String> attribution)
		{
			DALLog.e("AppsFlyer_onAppOpenAttribution: " + attribution);
		}

		@Override
		public void onAttributionFailure(String error)
		{
			DALLog.e("AppsFlyer_onAttributionFailure: " + error);
		}
	};
}
