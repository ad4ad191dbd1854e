/*
 * Receives a login's outcome: the logged-in user on success, or the error on failure.
 */
package com.jalmezo.platform.listener;

import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALUser;

/**
 * 登录结果回调
 */
public interface DALLoginListener {
	void onLoginCompleted(DALUser user);

	void onLoginFailed(DALError error);
}
