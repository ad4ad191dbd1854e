/*
 * On process start, loads the platform SDK parameters into a public static field, then hands them
 * with the application context to the advertising manager's init.
 */
package com.s.plugin.platform;

import android.app.Application;

import com.jalmezo.advertise.DALAdvertiseManager;
import com.s.core.common.SDataCenter;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SPlatformApplication extends Application {

    public static JSONObject jsonObject;

    @Override
    public void onCreate() {
        super.onCreate();
        jsonObject = SDataCenter.getInstance().getPlatformSDKParams(this);
        DALAdvertiseManager.getInstance().applicationInit(this.getApplicationContext(), jsonObject);
    }
}
