/*
 * Reads this app's own package data through the Context: version code and name from
 * PackageManager, the display label, and a channel tag taken from the name of a marker entry
 * inside the installed APK. Lookup failures produce defaults (0 or an empty string) rather than
 * exceptions.
 */
package com.s.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.s.core.common.SLog;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用包信息
 */
public final class SPackageInfoHelper {

	/*** 渠道文件：APK中的META-INF/channel_<渠道号> ***/
	private final static String CHANNEL_PREFIX = "META-INF/channel_";

	/*** context ***/
	private Context context;

	public SPackageInfoHelper(Context context) {
		this.context = context;
	}

	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package manager cannot find this package; the getters below turn
		// this null into 0 or "".
		return null;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : "";
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 从安装包的META-INF中读取渠道号，没有渠道文件时为空
	 */
	public String attainChannelFromMETAINF() {
		String channel = "";
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(CHANNEL_PREFIX)) {
					// The channel is whatever follows the prefix, so an entry named
					// META-INF/channel_abc gives "abc"; only the first matching entry in the zip's
					// order is used.
					channel = name.substring(CHANNEL_PREFIX.length());
					break;
				}
			}
		} catch (Exception e) {
			SLog.e("attainChannelFromMETAINF error:" + e.toString());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
		return channel;
	}
}
