/*
 * Drives a guest registration flow inside a ViewFlipper added to the inflated base layout. The
 * register page is prefilled with a generated name and random password. Pressing register
 * validates the input, calls the user/reg endpoint, saves the returned user locally and sends
 * ENTER_REGISTER_COMPLETE to ownHandler, which slides in a completion page showing the credentials
 * and takes a snapshot through DALUtils.snapshoot. The completion page's button logs in with the
 * same credentials, reports the user to the activity's listener and asks the activity to finish
 * through activityHandler. createView must run before getFrameBound or setAccount are useful,
 * since both rely on views it builds.
 */
package com.jalmezo.platform.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALConsts;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.s.core.notification.SNotificationCenter;
import com.jalmezo.platform.request.DALLoginParser;
import com.jalmezo.platform.request.DALRegisterParser;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class DALCustomerLoginView {
	private RelativeLayout.LayoutParams flipperparams;
	private LinearLayout container;
	private ViewFlipper mFlipper;
	private View baseView, registerView, registerCompleteView;
	private EditText nameET, pwET;
	private DALPlatformLoginActivity context;
	private String mUserName, mPassWord;
	/**
	 * Message code ownHandler reacts to; other codes are ignored.
	 */
	public final int ENTER_REGISTER_COMPLETE = 3;
	/**
	 * ownHandler handles this view's own messages; activityHandler belongs to
	 * DALPlatformLoginActivity and receives back and finish requests.
	 */
	private Handler ownHandler, activityHandler;
	/**
	 * Starts true so the completion page first shows the normal save tip; it is replaced by the
	 * snapshot result once the screenshot has been taken.
	 */
	private boolean isSaved = true;

	public View getFrameBound() {
		return baseView;
	}

	public Handler getOwnHandler() {
		return ownHandler;
	}

	public DALCustomerLoginView(DALPlatformLoginActivity context,
			Handler handler) {
		this.context = context;
		activityHandler = handler;
		ownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == ENTER_REGISTER_COMPLETE) {
					// Stops a repeated message from pushing the completion page twice onto the
					// activity's page stack.
					if (DALPlatformLoginActivity.pageStack.peek() == DALPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE) {
						return;
					}
					DALPlatformLoginActivity.pageStack
							.push(DALPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE);
					buildRegisterComplete();
					// A view that already has a parent cannot be added again, so the page is
					// attached only on the first completion.
					if (registerCompleteView.getParent() == null)
						mFlipper.addView(registerCompleteView);
					mFlipper.showNext();
					// 完成页滑入之后再截图, 图中才有账号信息
					final String picName = (String) msg.obj;
					ownHandler.postDelayed(new Runnable() {
						public void run() {
							isSaved = DALUtils.snapshoot(context, picName);
							// Rebuilt after the snapshot so the tip text reflects whether saving
							// worked.
							buildRegisterComplete();
						}
					}, mFlipper.getInAnimation().getDuration());
				}
			}
		};
	}

	public void createView() {

		if (baseView == null) {
			baseView = context.getLayoutInflater().inflate(
					DALUtils.getLayoutByR(context, "dal_base_login_view"),
					null);
		}
		container = (LinearLayout) baseView.findViewById(DALUtils
				.getViewByR(context, "base_login_view_container"));
		initFliper();

	}

	private void initFliper() {

		// Recreating the view discards the old flipper and its pages first, so repeated createView
		// calls do not stack flippers in the container.
		if (mFlipper != null) {

			mFlipper.removeAllViews();
			container.removeView(mFlipper);
		}
		mFlipper = new ViewFlipper(context) {
			@Override
			public void showNext() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slidein_right")));
				super.showPrevious();
			}
		};
		flipperparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
		mFlipper.setLayoutParams(flipperparams);
		container.addView(mFlipper);
		buildRegisterView();
		mFlipper.addView(registerView);
		// With the register page as the only child, showNext wraps back to it and lands on it
		// again with the slide animation.
		mFlipper.showNext();
	}

	private void buildRegisterView() {
		if (registerView == null) {

			registerView = context.getLayoutInflater().inflate(
					DALUtils.getLayoutByR(context,
							"dal_customer_register_view"), null);

		}
		Button backBt = (Button) registerView.findViewById(DALUtils.getViewByR(
				context, "custom_register_back"));
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activityHandler
						.sendEmptyMessage(DALPlatformLoginActivity.FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN);

			}
		});

		nameET = (EditText) registerView.findViewById(DALUtils.getViewByR(
				context, "register_account_et"));
		// Fields are refilled with a fresh generated name and password every time the page is
		// built.
		nameET.setText(DALUtils.getAutoCreateUserName());
		pwET = (EditText) registerView.findViewById(DALUtils.getViewByR(
				context, "register_password_et"));
		pwET.setText(DALUtils.getRandomPassword());
		pwET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pwET.setCursorVisible(true);
				// Returning false lets the normal touch handling continue, so focus and text
				// editing still work after the cursor is made visible.
				return false;
			}
		});
		Button registerBt = (Button) registerView.findViewById(DALUtils
				.getViewByR(context, "ht_customer_register_bt"));
		registerBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwET.getWindowToken(), 0);
				checkRegisterInputPrams(nameET, pwET, context);
			}
		});

	}

	/**
	 * Reads mUserName and mPassWord, so it must only run after a successful registration has set
	 * them.
	 */
	private void buildRegisterComplete() {
		if (registerCompleteView == null) {

			registerCompleteView = context.getLayoutInflater().inflate(
					DALUtils.getLayoutByR(context,
							"dal_customer_register_enter_view"), null);

		}

		TextView usernameTV = (TextView) registerCompleteView.findViewById(DALUtils.getViewByR(
				context, "dal_uname_tv"));
		TextView userpwTV =(TextView) registerCompleteView.findViewById(DALUtils.getViewByR(
				context, "dal_upw_tv"));

		usernameTV.setText(DALUtils.getStringByR(context,
				"dal_account")
				+ mUserName);
		userpwTV.setText(DALUtils.getStringByR(context,
				"dal_pwd")
				+ mPassWord);

		TextView tiptv = (TextView) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "ht_save_photo_tv"));

		if (!isSaved) {
			tiptv.setText(DALUtils.getStringByR(context, "dal_save_false"));
			tiptv.setTextColor(Color.RED);
		} else {
			tiptv.setText(DALUtils.getStringByR(context, "dal_save_photo"));
			tiptv.setTextColor(Color.parseColor("#888888"));
		}
		Button enterGame = (Button) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "customer_login_enter"));
		enterGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLoginAndEnterGame();
			}
		});

	}

	/**
	 * Checks run in order and stop at the first failure with a toast. For example, "9abc" fails
	 * the leading-letter rule, "ab c1" fails the allowed-character rule because of the space, and
	 * "abc" passes both but fails the 4 to 16 length rule. Passwords only need 6 to 16 characters
	 * of any kind, and a progress dialog stays up until the register request answers.
	 */
	private void checkRegisterInputPrams(final EditText nameET,
			EditText passWordET, final Context mContext) {
		final String userName = nameET.getText().toString();
		final String password = passWordET.getText().toString();

		if (DALUtils.isNullOrEmpty(userName)) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_account_cannot_null"));
			return;
		}

		if (DALUtils.isNullOrEmpty(password)) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_pwd_cannot_null"));
			return;
		}

		if (!userName.matches("^[a-zA-Z]{1}.{0,}$")) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_account_start_with_letter"));
			return;
		}

		if (!userName.matches("^[a-zA-Z0-9_.-]{1,}$")) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_account_letter_with_number"));
			return;
		}

		if (!userName.matches("^.{4,16}$")) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_account_length"));
			return;
		}

		if (!password.matches("^.{6,16}$")) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(mContext,
					"dal_pwd_length"));
			return;
		}

		DALUtils.doShowProgressDialog(context, DALUtils.getStringByR(mContext,
				"dal_is_registering"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);

		String url = DALConsts.BASE_API_URL + "user/reg";
		DALRegisterParser registerParser = new DALRegisterParser();

		registerParser.get(url, params, new DALRequestListener() {
			@Override
			public void onFailed(DALError error) {
				DALUtils.doCancelProgressDialog(context);
				DALUtils.doShowToast(context, error.message);
			}

			@Override
			public void onCompleted(DALHttpEntity entity) {
				DALUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					DALUser user = (DALUser) entity.object;
					DALDataCenter.getInstance().mUser = user;

					// 覆盖本地存储用户信息
					DALDBUser dbUser = new DALDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					// The stored copy keeps the token data but not the password.
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					DALDBHelper.getInstance().update(dbUser);

					// 发送注册成功广播
					SNotificationCenter.getInstance().post(
							"HTP_USER_REGISTER",
							dbUser.userId);

					// 截图 (完成页显示之后)
                    String picName = dbUser.userId + "_" + dbUser.userName +".png";

					// The credentials shown on the completion page and reused for login are the
					// ones typed in, not values from the response.
					mUserName = userName;
					mPassWord = password;

					// Passing the file name through ownHandler runs the page switch and snapshot
					// on that handler's thread; for userId 42 and name abc1 the picture is named
					// 42_abc1.png.
					ownHandler.obtainMessage(ENTER_REGISTER_COMPLETE, picName).sendToTarget();

				} else {
					DALUtils.doShowToast(context, entity.message);
				}
			}
		});
	}

	/**
	 * Logs in with the credentials kept from registration. On success it stores the token-only
	 * record, tells the activity's login listener when one is set, and asks the activity to
	 * finish; on failure only a toast is shown and the completion page stays.
	 */
	private void doLoginAndEnterGame() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", mUserName);
		params.put("password", mPassWord);

		String url = DALConsts.BASE_API_URL + "user/login";
		DALLoginParser loginParser = new DALLoginParser();
		loginParser.get(url, params, new DALRequestListener() {
			@Override
			public void onFailed(DALError error) {
				DALUtils.doCancelProgressDialog(context);
				DALUtils.doShowToast(context, error.message);
			}

			@Override
			public void onCompleted(DALHttpEntity entity) {
				DALUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					DALUser user = (DALUser) entity.object;
					DALDataCenter.getInstance().mUser = user;

					// 覆盖本地存储用户信息
					DALDBUser dbUser = new DALDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					DALDBHelper.getInstance().update(dbUser);

					if (DALPlatformLoginActivity.mLoginListener != null)
						DALPlatformLoginActivity.mLoginListener
								.onLoginCompleted(user);

					if (activityHandler != null) {
						activityHandler
								.sendEmptyMessage(DALPlatformLoginActivity.ACTIVITY_FINISH);
					}

				} else {
					DALUtils.doShowToast(context, entity.message);
				}
			}
		});
	}

	/**
	 * Regenerates both fields; nameET and pwET exist only after createView has built the register
	 * page.
	 */
	public void setAccount() {
		nameET.setText(DALUtils.getAutoCreateUserName());
		pwET.setText(DALUtils.getRandomPassword());
	}
}
