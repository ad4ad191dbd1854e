package com.jalmezo.platform.request;

/**
 * 登录 (user/login, user/quicklogin), 应答为用户
 */
public class DALLoginParser extends DALBaseParser {
}
