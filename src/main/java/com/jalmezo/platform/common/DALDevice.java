/*
 * Reads device and network facts (Wi-Fi MAC and IP, screen size, connection type, Android ID and a
 * persisted random id) through static methods that all share one Context taken from DALDataCenter.
 * Several lookups catch every exception and return null, "" or "unknown" instead of throwing,
 * while getResolution and getGuid let exceptions through.
 */
package com.jalmezo.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.util.UUID;

public class DALDevice {

	/**
	 * Set once when the class is initialized and never reassigned, so every method sees whatever
	 * context DALDataCenter held at that moment.
	 */
	private static Context mContext = DALDataCenter.getInstance().mContext;

	
	/**
	 * @字段说明 获取设备Mac地址
	 * @return Mac地址
	 */
	public static String getMacAddress()
	{

		String mac = null;
		// Any exception, such as a null context or a missing Wi-Fi service, leaves mac as null.
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {

		}
		return mac;
		
	
	}
	
	/**
	 * @字段说明 获取设备的IP地址
	 * @return IP地址
	 */
	public static String getIPAddress() {

		String ip = null;
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// The Wi-Fi API reports the IPv4 address packed into an int, which intToIp turns into
			// dotted form.
			ip = intToIp(info.getIpAddress());
		} catch (Exception e) {

		}
		return ip;

	}
    
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * @字段说明 获取设备分辨率
	 * @return 分辨率
	 */
	public static String getResolution()
	{
		if(mContext == null)
		{
			DALLog.e("获取设备屏幕尺寸 Context为空");
			return "";
		}
		// The stored context must be an Activity, otherwise this cast throws. The result has the
		// form "width*height", for example "1080*1920".
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		return display.getWidth() + "*" + display.getHeight();
	
	}
	/**
	 * @return 设备当前网络类型wifi,2g,3g,4g
	 */
	public static String getNetworkType()
	{
		// Stays "unknown" when the context lookup fails, when there is no connected active
		// network, or when the network is neither Wi-Fi nor mobile.
		String netType = "unknown";
		
		ConnectivityManager connectivityManager;
		try
		{
			// Only this lookup is guarded, so a null context is caught here before the NetworkInfo
			// calls run.
			connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

		} catch (Exception e)
		{
			return netType;
		}

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
		{
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				netType = "wifi";
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// The subtype name is kept as a fallback for subtypes the switch does not list.
				netType = activeNetworkInfo.getSubtypeName();
				switch (activeNetworkInfo.getSubtype())
				{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = "2g";
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = "3g";
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4g";
					break;
					
				default:
					break;
				}
				// This runs after the switch, so it only changes fallback subtype names, never the
				// "2g"/"3g"/"4g" already set.
				if(netType.equalsIgnoreCase("TD-SCDMA") || 
						netType.equalsIgnoreCase("WCDMA")  ||
						netType.equalsIgnoreCase("CDMA2000")){
					netType = "3g";
				}
			}
		}

		return netType;	
	
	}
	/**
	 * @字段说明 获取设备ANDROID_ID
	 * @return android id
	 */
	public static String getAndroidId()
	{
		// Stays "" if the lookup throws.
		String androidId = "";
		try{
			androidId = Settings.Secure.getString(mContext.getContentResolver(),
				     android.provider.Settings.Secure.ANDROID_ID);
		}catch (Exception e){
			
		}
		return androidId;
		
	}
	
	/**
	 * @字段说明 获取guid作为设备唯一标识, 首次调用时生成并保存
	 * @return guid
	 */
	public static String getGuid()
	{
		SharedPreferences sharePre = mContext.getSharedPreferences("tw_sdk_data", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor;
		editor = sharePre.edit();
		String guid =  sharePre.getString("guid","");
		
		// A missing or empty stored value makes a new UUID, which commit writes synchronously so
		// later calls return the same id.
		if(guid.equals(""))
		{
			guid = UUID.randomUUID().toString();
			editor.putString("guid", guid);
			editor.commit();
		}
		
		return guid;
		
	}
	public static String getPhoneNumber(){
		// Always returns an empty string.
		return "";
	}
}
