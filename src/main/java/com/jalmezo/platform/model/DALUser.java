/*
 * User built by DALBaseParser.parse, which sets each field to "" when it is missing from data.
 */
package com.jalmezo.platform.model;

/**
 * 登录用户; token/time 交给游戏服务器校验, ltime/ltoken 用于快速登录
 */
public class DALUser {
	public String userId;
	public String userName;
	public String token;
	public String time;
	public String ltime;
	public String ltoken;
	public String mobile;
}
