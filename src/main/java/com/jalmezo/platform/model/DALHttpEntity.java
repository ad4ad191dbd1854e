package com.jalmezo.platform.model;

/**
 * 服务器应答: isCompleted 为 errno 0, message 为 errmsg, object 为解析后的 data
 */
public class DALHttpEntity {
	public boolean isCompleted;
	public String message;
	public Object object;
}
