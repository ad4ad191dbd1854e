/*
 * A Stack of the login activity's PAGE values, whose push and pop return the pushed item and
 * remove the top, as java.util.Stack does.
 */
package com.jalmezo.platform.activity.view;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;

import java.util.Stack;

public class DALLoginPageStack extends Stack<DALPlatformLoginActivity.PAGE> {

	private static final long serialVersionUID = 1L;
	
	@Override
	public DALPlatformLoginActivity.PAGE push(DALPlatformLoginActivity.PAGE item) {
		iterator();
		return super.push(item);
	}
	
	@Override
	public DALPlatformLoginActivity.PAGE pop() {
		return super.pop();
	}

}
