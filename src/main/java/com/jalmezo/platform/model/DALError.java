/*
 * Request error; DALBaseParser fills code with the HTTP status and message with the exception
 * text.
 */
package com.jalmezo.platform.model;

public class DALError {
	public int code;
	public String message;

	public DALError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
