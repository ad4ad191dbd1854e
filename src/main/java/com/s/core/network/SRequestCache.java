/*
 * A request that can be stored and retried: it copies method, URL, params and listener from an
 * existing SRequest and adds a cache id and a retry counter.
 */
package com.s.core.network;

/**
 * 缓存在数据库中、失败后可重试的请求（见SRequestCacheManager）
 */
public class SRequestCache extends SRequest {

	/*** 缓存ID ***/
	public String id;

	/*** 已重试次数 ***/
	public int retryTimes;

	public SRequestCache() {
	}

	/**
	 * 以request的method、url、params、listenner生成缓存请求
	 * @param id
	 * @param request
	 */
	public SRequestCache(String id, SRequest request) {
		super(request.method, request.url, request.params, request.listenner);
		this.id = id;
	}

	public void setListenner(SRequestListenner listenner) {
		this.listenner = listenner;
	}
}
