/*
 * Builds and starts asynchronous HTTP requests over one shared AsyncHttpClient. The overloads fill
 * defaults (no extra params, default fields on) and all lead to the six-argument request, which
 * merges caller params with app, platform and device fields, signs them with stime and stoken, and
 * starts an SRequest. requestWithPath first forms the URL from the API base, the app short name,
 * the path and the platform key, then calls request.
 */
package com.s.core.network;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.common.SMap;
import com.s.core.common.SUtils;
import com.s.core.helper.SDevicesHelper;
import com.s.core.helper.SPackageInfoHelper;
import com.s.core.plugin.SPluginManager;
import com.s.core.plugin.platform.SBasePluginPlatform;

import java.util.Map;

public final class SHttpUtils {
	
	/*** network ***/
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 基础网络请求方法
	 * @param context
	 * @param method
	 * @param url
	 * @param listenner
	 * @return
	 */
	public static SRequest request(Context context, int method, String url, SRequestListenner listenner) {
		return request(context, method, url, listenner, true);
	}

	/**
	 * 基础网络请求方法
	 * @param context
	 * @param method
	 * @param url
	 * @param listenner
	 * @param useDefault
	 * @return
	 */
	public static SRequest request(Context context, int method, String url, SRequestListenner listenner, boolean useDefault) {
		return request(context, method, url, null, listenner, useDefault);
	}
	
	/**
	 * 基础网络请求方法
	 * @param context
	 * @param method
	 * @param url
	 * @param params
	 * @param listenner
	 * @return
	 */
	public static SRequest request(Context context, int method, String url, Map<String, String> params, SRequestListenner listenner) {
		return request(context, method, url, params, listenner, true);
	}
	
	/**
	 * 基础网络请求方法
	 * @param context
	 * @param method
	 * @param url
	 * @param params
	 * @param listenner
	 * @param useDefault
	 * @return
	 */
	public static SRequest request(Context context, int method, String url, Map<String, String> params, SRequestListenner listenner, boolean useDefault) {
		SMap<String, String> requestParams = new SMap<String, String>(params);

		/*** 生成默认请求公共参数 ***/
		if(useDefault) {
			SPackageInfoHelper packageInfoHelper = new SPackageInfoHelper(context);
			requestParams.put("vcode", packageInfoHelper.getVersionCode() + "");
			requestParams.put("vname", packageInfoHelper.getVersionName());
			requestParams.put("app_identifier", packageInfoHelper.getPackageName());
			requestParams.put("app_name", packageInfoHelper.getAppName());
			requestParams.put("chid", packageInfoHelper.attainChannelFromMETAINF());
			
			/*** plugin platform ***/
			SBasePluginPlatform pluginPlatform = (SBasePluginPlatform) SPluginManager.getInstance().getPluginByClass(SBasePluginPlatform.class);
			if(pluginPlatform !=null ) {
				requestParams.put("vcc", pluginPlatform.getPlatformSDKVersion());
				requestParams.put("vhc", SConsts.getSDKVersion());
				requestParams.put("os_platform", SConsts.getSDKPlatfrom());
			}else{
				throw new RuntimeException("获取平台实例为空");
			}
			
			/*** devices info ***/
			SDevicesHelper devicesHelper = new SDevicesHelper(context);
			requestParams.put("udid", devicesHelper.getDevicesId());
			requestParams.put("imei", devicesHelper.getDevicesId());
			requestParams.put("mac", devicesHelper.getMacAddress());
			requestParams.put("device", Build.MODEL);
			requestParams.put("os_platform", SConsts.getSDKPlatfrom());
			requestParams.put("os_vname", Build.VERSION.RELEASE);
			requestParams.put("os_vcode", Build.VERSION.SDK_INT + "");
			requestParams.put("resolution", devicesHelper.getScreenResolution("*"));
			requestParams.put("net_env", devicesHelper.getNetworkType());
			requestParams.put("net_market", devicesHelper.getSubscriberId());
			requestParams.put("cip", devicesHelper.getIPAddress());
			requestParams.put("os_brand", Build.BRAND);
			requestParams.put("android_id", devicesHelper.getAndroidId());
			
			/*** extra ***/
			requestParams.put("debug", SDataCenter.getInstance().isDebug() ? "1" : "0");
			requestParams.put("lang", SDataCenter.getInstance().getLanguageString());
			
			/*** plugins custom params ***/

			requestParams.putAll(pluginPlatform.getCustomRequestParams());
		}

		/*** stime & stoken are added last ***/
		String stime = System.currentTimeMillis() + "";
		requestParams.put("stime", stime);
		// stoken is the MD5 of two parts joined: the parameters taken through getTreeMap and
		// written by toHttpDecodeString, then the MD5 of the app short name followed by stime.
		// Since stime is put before and stoken after, the signature covers stime but not stoken,
		// and any field added after this line would not be covered.
		String stoken = SUtils.getMD5(new SMap<String, String>(requestParams.getTreeMap()).toHttpDecodeString() + SUtils.getMD5(SDataCenter.getInstance().getAppInfo().shortName + stime));
		requestParams.put("stoken", stoken);
		
		// Logs the whole parameter string, device fields included, labelled GET or POST by the
		// method constant.
		SLog.d((SRequest.GET == method ? "GET:" : "POST:") + url + "?" + requestParams.toHttpDecodeString());
		
		// The request runs asynchronously; the returned SRequest can be used to cancel it.
		SRequest r = new SRequest(method, url, requestParams.getMap(), listenner);
		r.client = client;
		r.asyncExecute();
		return r;
	}
	
	/**
	 * 基础拼接API网络请求方法
	 * @param context
	 * @param method
	 * @param path
	 * @param listenner
	 * @return
	 */
	public static SRequest requestWithPath(Context context, int method, String path, SRequestListenner listenner) {
		return requestWithPath(context, method, path, listenner, true);
	}

	/**
	 * 基础拼接API网络请求方法
	 * @param context
	 * @param method
	 * @param path
	 * @param listenner
	 * @return
	 */
	public static SRequest requestWithPath(Context context, int method, String path, SRequestListenner listenner, boolean useDefault) {
		return requestWithPath(context, method, path, null, listenner, useDefault);
	}
	
	/**
	 * 基础拼接API网络请求方法
	 * @param context
	 * @param method
	 * @param path
	 * @param params
	 * @param listenner
	 * @return
	 */
	public static SRequest requestWithPath(Context context, int method, String path, Map<String, String> params, SRequestListenner listenner) {
		return requestWithPath(context, method, path, params, listenner, true);
	}

	/**
	 * 基础拼接API网络请求方法
	 * @param context
	 * @param method
	 * @param path
	 * @param params
	 * @param listenner
	 * @return
	 */
	public static SRequest requestWithPath(Context context, int method, String path, Map<String, String> params, SRequestListenner listenner, boolean useDefault) {
		// For example, if getApiURL returns A, the short name is g, path is pay and the platform
		// key is k, the URL is A followed by g/pay/k; the base is appended as it is, so it must
		// carry its own trailing slash.
		SBasePluginPlatform pluginPlatform = (SBasePluginPlatform) SPluginManager.getInstance().getPluginByClass(SBasePluginPlatform.class);
		if(pluginPlatform != null) {
			StringBuilder url = new StringBuilder();
			url.append(SDataCenter.getInstance().getApiURL());
			url.append(SDataCenter.getInstance().getAppInfo().shortName).append("/");
			url.append(path).append("/");
	        url.append(pluginPlatform.getPlatformKey());
	        return request(context, method, url.toString(), params, listenner, useDefault);
		}else {
			throw new RuntimeException("获取平台实例为空");
		}
	}

}
