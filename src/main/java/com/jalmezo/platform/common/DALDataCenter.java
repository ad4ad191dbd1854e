/*
 * Holds the SDK's shared runtime state in one lazily created instance with public fields.
 * DALOverSeasSDK.init fills the context and request settings that DALBaseParser sends with every
 * request; the login listener, third-party listener, user and active data are set by later calls.
 */
package com.jalmezo.platform.common;

import android.content.Context;

import com.jalmezo.platform.listener.DALLoginListener;
import com.jalmezo.platform.listener.DALThirdPartyLoginListener;
import com.jalmezo.platform.model.DALUser;

/**
 * SDK 运行数据
 */
public class DALDataCenter {
	private static DALDataCenter instance;

	/**
	 * DALDBHelper rebuilds itself whenever this reference changes.
	 */
	public Context mContext;
	public String mAppKey;
	public String mSecretKey;
	public String mCustomChannelId;
	public int mMarketingArea;
	public int mLanguage;

	public DALUser mUser;
	public DALLoginListener mLoginListener;
	public DALThirdPartyLoginListener mThirdPartyLoginListener;

	/**
	 * 服务器的活动数据 (JSON: contact, login_info) 及其中的客服联系方式
	 */
	public String mActiveData;
	public String mContact;

	private DALDataCenter() {
	}

	public static DALDataCenter getInstance() {
		if (instance == null) {
			instance = new DALDataCenter();
		}
		return instance;
	}
}
