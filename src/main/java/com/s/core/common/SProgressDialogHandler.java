/*
 * Base for request handlers that show a loading dialog; the Context given at construction is
 * passed to DALUtils to show and dismiss it.
 */
package com.s.core.common;

import android.content.Context;

import com.jalmezo.platform.common.DALUtils;

/**
 * 带加载框的请求处理基类，加载框由DALUtils显示/关闭
 */
public class SProgressDialogHandler {

	/*** context ***/
	private Context context;

	public SProgressDialogHandler(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void showProgressDialog(String message) {
		DALUtils.doShowProgressDialog(context, message);
	}

	public void dismissProgressDialog() {
		DALUtils.doCancelProgressDialog(context);
	}
}
