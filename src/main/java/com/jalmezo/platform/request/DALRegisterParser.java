package com.jalmezo.platform.request;

/**
 * 注册 (user/reg), 应答为新用户
 */
public class DALRegisterParser extends DALBaseParser {
}
