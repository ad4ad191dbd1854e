/*
 * Callback contract through which the game receives SDK results as string maps.
 */
package com.sy.framework;

import java.util.Map;

/**
 * 游戏接收SDK回调的监听器，action见SConsts
 */
public interface SYSDKListener {

    void onCallBack(int action, Map<String, String> result);
}
