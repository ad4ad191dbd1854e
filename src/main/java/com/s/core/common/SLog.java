package com.s.core.common;

import com.jalmezo.platform.common.DALLog;

/**
 * S框架日志打印类，与DALLog相同
 */
public class SLog extends DALLog {
}
