/*
 * Parses a server reply of the form errno, errmsg, data into public fields; success is true only
 * when errno is present and equals 0.
 */
package com.s.core.entity;

import com.s.core.language.SLanguage;

import org.json.JSONObject;

/**
 * 服务器返回的基础解析：{"errno", "errmsg", "data"}，errno为0即成功
 */
public class SHttpEntityBase {

	/**
	 * 整个返回，非JSON时为null
	 */
	public JSONObject jsonResponse;
	/**
	 * data字段
	 */
	public JSONObject jsonData;
	/**
	 * errno，缺少时为-1
	 */
	public int code = -1;
	/**
	 * errmsg
	 */
	public String message;
	/**
	 * 是否成功
	 */
	public boolean success;

	public SHttpEntityBase(String response) {
		try {
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			// 非JSON（或为空）的返回
			message = SLanguage.getInstance().getLocalizedString("error_parse_response");
			// Returning here leaves code at -1, success false and jsonData null, so callers see a
			// failure that carries the localized parse-error message.
			return;
		}
		code = jsonResponse.optInt("errno", -1);
		message = jsonResponse.optString("errmsg");
		jsonData = jsonResponse.optJSONObject("data");
		success = 0 == code;
	}
}
