/*
 * Holds one HTTP call's method, URL, params and listener and runs it through an AsyncHttpClient.
 * asyncExecute picks get or post from the method field, stores the returned handle and forwards
 * the response to the listener; cancel and cancelAndClearListenner act on that handle.
 */
package com.s.core.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.s.core.common.SLog;

import java.util.Map;

import org.apache.http.Header;

public class SRequest {

	/*** GET/POST ***/
	public final static int GET 	= 1;
	public final static int POST 	= 2;
	
	/*** method ***/
	public int method;
	
	/**
	 * The Url.
	 */
	public String url;
	
	/**
	 * The Params.
	 */
	public Map<String, String> params;
	
	/**
	 * The Listenner.
	 */
	public SRequestListenner listenner;

	/**
	 * The ASync Client.
	 */
	public AsyncHttpClient client;
	
	/**
	 * The Handle.
	 */
	public RequestHandle handle;
	
	/**
	 * Instantiates a new S request.
	 */
	public SRequest() {
	}
	
	/**
	 * 基础网络请求类
	 * @param method
	 * @param url
	 * @param params
	 * @param listenner
	 */
	public SRequest(int method, String url, Map<String, String> params, SRequestListenner listenner) {
		this.method 	= method;
		this.url 		= url;
		this.params 	= params;
		this.listenner 	= listenner;
	}
	
	/**
	 * 异步执行Request
	 */
	public void asyncExecute() {
		if (client == null)
			client = new AsyncHttpClient();
		// The timeout is in milliseconds, so 30 * 1000 is 30 seconds, and it is set on the client
		// itself, so a shared client keeps it for other requests too.
		client.setTimeout(30 * 1000);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				SLog.d(String.format("onSuccess----url:%s  \nstatusCode:%d  \nresponse:%s", url, statusCode, response != null ? new String(response) : ""));
				// The body becomes a String in the platform default charset; a null body reaches
				// the listener as null rather than an empty string.
				if(listenner != null) listenner.onSuccess(response != null ? new String(response) : null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				SLog.e(String.format("onFailure----url:%s  \nstatusCode:%d  \nerrorResponse:%s  \ne:%s", url, statusCode, errorResponse != null ? new String(errorResponse) : "", e != null ? e.toString() : ""));
				if(listenner != null) listenner.onFailure(statusCode, e.getMessage());
			}
		};
		RequestParams rParams = new RequestParams(params);
		// A method other than GET or POST sends nothing and leaves handle as it was.
		switch (this.method) {
		case GET: 	handle = client.get(url, rParams, handler); 	break;
		case POST: 	handle = client.post(url, rParams, handler);	break;
		}
	}

	/**
	 * 取消在执行中的Request
	 * return 是否取消成功
	 */
	public boolean cancel() {
		if (handle != null && !handle.isFinished()) {
			handle.cancel(true);
			// Reports whether the handle shows cancelled after cancel(true); a finished or
			// never-started request gives false.
			return handle.isCancelled();
		}
		return false;
	}
	
	/**
	 * 取消在执行中的Request并清空引用的listenner
	 */
	public void cancelAndClearListenner() {
		cancel();
		listenner = null;
	}
	
}
