/*
 * Entry point the game calls to set up and use the overseas account SDK. init must come first: it
 * fills the shared DALDataCenter with the activity, keys, channel, area and language, reads the
 * API base URL from the SDK config file, registers a notification listener that reports
 * registrations to the advertising manager, and fetches the active data. doLogin wraps the
 * caller's listener so that a successful login is reported to advertising before the caller hears
 * about it, then opens the quick-login screen when saved accounts exist and the full login screen
 * otherwise. The static methods set shared switches and listeners.
 */
package com.jalmezo.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmezo.advertise.DALAdvertiseManager;
import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.activity.DALQuickLoginActivity;
import com.jalmezo.platform.common.DALConsts;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALFileReader;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;
import com.jalmezo.platform.listener.DALLoginListener;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.listener.DALThirdPartyLoginListener;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.jalmezo.platform.request.DALBaseParser;
import com.s.core.notification.SNotification;
import com.s.core.notification.SNotificationCenter;
import com.s.core.notification.SNotificationListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 海外账号 SDK 入口
 */
public class DALOverSeasSDK {

	public enum DALPlatformDirection {
		Portrait,
		Landscape
	}

	private static DALOverSeasSDK instance;

	private DALOverSeasSDK() {
	}

	public static DALOverSeasSDK getInstance() {
		if (instance == null) {
			instance = new DALOverSeasSDK();
		}
		return instance;
	}

	public void init(Activity activity, DALPlatformDirection direction, String appKey, String secretKey,
			String customChannelId, int marketingArea, int language) {
		DALDataCenter dataCenter = DALDataCenter.getInstance();
		// The activity becomes the shared Context that DALDBHelper and startActivity rely on.
		dataCenter.mContext = activity;
		dataCenter.mAppKey = appKey;
		dataCenter.mSecretKey = secretKey;
		dataCenter.mCustomChannelId = customChannelId;
		dataCenter.mMarketingArea = marketingArea;
		dataCenter.mLanguage = language;

		final JSONObject config = new DALFileReader().getSDKOriginData(activity);
		// When the config has no "dal_api_url", this is "" and the request below goes to the bare
		// path "app/active".
		DALConsts.BASE_API_URL = DALJSONHelper.getString(config, "dal_api_url", "");

		// 注册成功广播交给广告统计
		SNotificationCenter.getInstance().add("HTP_USER_REGISTER", new SNotificationListener() {
			@Override
			public void onNotificationReceived(SNotification notification) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				// The notification's userObject is passed on as the "userid" value, together with
				// the config read above.
				data.put("userid", notification.userObject);
				DALAdvertiseManager.getInstance().onRegister(config, data);
			}
		});

		// 活动数据: 客服联系方式和开放的第三方登录
		new DALBaseParser() {
			@Override
			protected Object parse(JSONObject data) {
				// Overrides the default DALUser parsing, so entity.object is the reply's data JSON
				// itself.
				return data;
			}
		}.get(DALConsts.BASE_API_URL + "app/active", null, new DALRequestListener() {
			@Override
			public void onCompleted(DALHttpEntity entity) {
				if (entity.isCompleted && entity.object != null) {
					// The whole data object is kept as text, and its "contact" field is pulled out
					// separately.
					DALDataCenter.getInstance().mActiveData = entity.object.toString();
					DALDataCenter.getInstance().mContact = DALJSONHelper.getString((JSONObject) entity.object, "contact");
				} else {
					DALLog.e("active data failed, " + entity.message);
				}
			}

			@Override
			public void onFailed(DALError error) {
				DALLog.e("active data failed, " + error.message);
			}
		});
	}

	/**
	 * 有保存的账号时快速登录, 否则进入登录界面; 登录成功同时报给广告统计
	 */
	public void doLogin(final DALLoginListener listener) {
		// Replaces any listener from an earlier doLogin, so only the latest caller is stored here.
		DALDataCenter.getInstance().mLoginListener = new DALLoginListener() {
			@Override
			public void onLoginCompleted(DALUser user) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("userid", user.userId);
				DALAdvertiseManager.getInstance().onLogin(data);
				// The advertising report runs first, so an exception there would keep the caller
				// from being told.
				listener.onLoginCompleted(user);
			}

			@Override
			public void onLoginFailed(DALError error) {
				listener.onLoginFailed(error);
			}
		};
		// An empty list of saved accounts opens the full login screen; one or more opens quick
		// login. The database query uses the Context set by init.
		startActivity(DALDBHelper.getInstance().query().isEmpty() ? DALPlatformLoginActivity.class : DALQuickLoginActivity.class);
	}

	public void doSwitchAccount() {
		// Always opens the full login screen, whether or not accounts are saved.
		startActivity(DALPlatformLoginActivity.class);
	}

	public static void setDebugEnable(boolean enable) {
		// Static, so it can be set before init.
		DALConsts.HTPlatformSDK_DEBUG = enable;
	}

	public static void setLogEnable(boolean enable) {
		DALLog.mLogEnable = enable;
	}

	public static void setThirdPartyLoginListener(DALThirdPartyLoginListener listener) {
		DALDataCenter.getInstance().mThirdPartyLoginListener = listener;
	}

	private void startActivity(Class<?> activityClass) {
		Context context = DALDataCenter.getInstance().mContext;
		// Uses the activity from init; before init the Context is null and this throws
		// NullPointerException.
		context.startActivity(new Intent(context, activityClass));
	}
}
