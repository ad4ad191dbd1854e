package com.s.core.network;

/**
 * 网络请求回调
 */
public interface SRequestListenner {

	/**
	 * 请求成功
	 * @param response 返回内容
	 */
	void onSuccess(String response);

	/**
	 * 请求失败
	 * @param httpCode HTTP状态码
	 * @param message 错误信息
	 */
	void onFailure(int httpCode, String message);
}
