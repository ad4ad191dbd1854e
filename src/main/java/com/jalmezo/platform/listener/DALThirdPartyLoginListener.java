/*
 * Called with the provider whose login button was pressed, Google or FackBook.
 */
package com.jalmezo.platform.listener;

/**
 * 第三方登录按钮回调, 由游戏侧完成实际登录
 */
public interface DALThirdPartyLoginListener {
	enum HTPLoginFrom {
		Google,
		FackBook
	}

	void onLoginButtonClicked(HTPLoginFrom from);
}
