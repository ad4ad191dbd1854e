/*
 * One saved account; its fields match the table columns uid, username, password, ltime, ltoken and
 * mobile.
 */
package com.jalmezo.platform.model;

/**
 * 本地保存的账号 (DALDBHelper)
 */
public class DALDBUser {
	public String userId;
	public String userName;
	public String password;
	public String ltime;
	public String ltoken;
	public String mobile;
}
