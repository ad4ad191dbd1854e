/*
 * Reads the platform SDK parameters from SDataCenter and applies the debug, API URL and overseas
 * settings. It then registers a platform listener, copies the app_info object into a string map
 * and initializes the SDK with that map. loginExit asks the platform to run doExit, and the
 * listener finishes the activity when an ACTION_GAME_EXIT callback arrives.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.util.Log;

import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏与SDK的连接：按assets/ht_proxy_config.json设置并初始化SDK，监听平台回调
 */
public class HeitaoSdkManager {

	private static final String TAG = "[phanta]" + HeitaoSdkManager.class.getSimpleName();

	public static void init(final Activity activity)
	{
		JSONObject config = SDataCenter.getInstance().getPlatformSDKParams(activity);

		// 设置要在init之前
		SYSDK.getInstance().setDebug(config.optBoolean("debug"));
		SYSDK.getInstance().setApiURL(config.optString("api_url"));
		SYSDK.getInstance().setOverseas(config.optBoolean("overseas"));

		// 游戏退出时结束游戏，其它回调记录给引擎
		SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
			@Override
			public void onCallBack(int action, Map<String, String> result) {
				// Every action is logged; only the exit action has an effect.
				Log.d(TAG, "onCallBack action=" + action + ", result=" + result);
				if (action == SConsts.ACTION_GAME_EXIT) {
					activity.finish();
				}
			}
		});

		// config must contain an app_info object, because optJSONObject returns null when it is
		// absent. Each value goes through optString, so numbers and booleans reach init as text.
		Map<String, String> appInfo = new HashMap<String, String>();
		JSONObject jsonAppInfo = config.optJSONObject("app_info");
		Iterator<String> keys = jsonAppInfo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			appInfo.put(key, jsonAppInfo.optString(key));
		}
		// The listener is registered before init, so callbacks raised during initialization
		// already have a receiver.
		SYSDK.getInstance().init(activity, appInfo);
	}

	public static void loginExit()
	{
		SYSDKPlatform.getInstance().callFunction("doExit");
	}
}
