/*
 * Error code and message; toString gives text such as "code:404, message:not found".
 */
package com.s.core.entity;

/**
 * 错误信息
 */
public class SError {

	/**
	 * 错误码
	 */
	public int code;
	/**
	 * 错误描述
	 */
	public String message;

	public SError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "code:" + code + ", message:" + message;
	}
}
