/*
 * Sends a POST to the DAL server and turns the reply into a DALHttpEntity for the caller's
 * listener. get builds the parameters from device info, the settings in DALDataCenter, and a token
 * derived from the current Unix time in seconds, then posts through one shared async client whose
 * callbacks run on the main looper. A reply with errno 0 has its data object passed to parse,
 * which subclasses can override; by default parse builds a DALUser. Unparseable replies and
 * network failures both reach onFailed.
 */
package com.jalmezo.platform.request;

import android.os.Looper;

import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALLog;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * DAL 服务器请求: POST 公共参数和时间 token, 应答 {"errno", "errmsg", "data"} 在主线程回调
 */
public class DALBaseParser {

	/**
	 * One client is shared by every parser instance and request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public void get(final String url, Map<String, String> params, final DALRequestListener listener) {
		DALDataCenter dataCenter = DALDataCenter.getInstance();
		// Copied into a new map so the puts below don't change the map getDevicesInfo2 returned.
		Map<String, String> requestParams = new HashMap<String, String>(DALUtils.getDevicesInfo2(dataCenter.mContext));
		requestParams.put("appkey", dataCenter.mAppKey);
		requestParams.put("custom_channel_id", dataCenter.mCustomChannelId);
		requestParams.put("marketing_area", dataCenter.mMarketingArea + "");
		requestParams.put("language", dataCenter.mLanguage + "");
		// Whole seconds as text: 1700000000123 ms becomes "1700000000".
		String time = System.currentTimeMillis() / 1000 + "";
		requestParams.put("time", time);
		// The token is computed from the same time string that is sent.
		requestParams.put("token", DALUtils.genTokenFromTimestamp(time));
		if (params != null) {
			// Caller params go in last, so they replace any common key of the same name; a
			// replaced "time" leaves the token computed from the original time.
			requestParams.putAll(params);
		}
		DALLog.d("POST:" + url + "?" + DALUtils.mapToParsString(requestParams, false));

		// The handler is bound to the main looper, so the listener is always called on the main
		// thread.
		client.post(url, new RequestParams(requestParams), new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				DALHttpEntity entity = new DALHttpEntity();
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// A missing errno reads as -1 and counts as failure.
					entity.isCompleted = DALJSONHelper.getInt(json, "errno", -1) == 0;
					entity.message = DALJSONHelper.getString(json, "errmsg", "");
					// With a nonzero errno, object stays null and message holds errmsg, but
					// onCompleted is still called.
					if (entity.isCompleted) {
						entity.object = parse(DALJSONHelper.getJSONObject(json, "data"));
					}
				} catch (Exception e) {
					DALLog.e("parse error, url=" + url + " error=" + e);
					// Any exception here, including one thrown by a subclass's parse, is reported
					// with the HTTP status of the reply that arrived, such as 200.
					listener.onFailed(new DALError(statusCode, e.toString()));
					// Returning here stops onCompleted from also being called.
					return;
				}
				listener.onCompleted(entity);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				DALLog.e("request failed, url=" + url + " statusCode=" + statusCode + " error=" + e);
				// With no exception, the message is the status code as text, such as "500".
				listener.onFailed(new DALError(statusCode, e != null ? e.getMessage() : "" + statusCode));
			}
		});
	}

	/**
	 * 应答 data 的解析, 默认为用户
	 */
	protected Object parse(JSONObject data) {
		// Default parsing; any key missing from data becomes "".
		DALUser user = new DALUser();
		user.userId = DALJSONHelper.getString(data, "uid", "");
		user.userName = DALJSONHelper.getString(data, "username", "");
		user.token = DALJSONHelper.getString(data, "token", "");
		user.time = DALJSONHelper.getString(data, "time", "");
		user.ltime = DALJSONHelper.getString(data, "ltime", "");
		user.ltoken = DALJSONHelper.getString(data, "ltoken", "");
		user.mobile = DALJSONHelper.getString(data, "mobile", "");
		return user;
	}
}
