/*
 * Runs an account-registration screen inside a ViewFlipper: createView inflates a base layout,
 * puts a fresh flipper in its container and shows the registration form. The register button
 * checks the typed name and password locally, then sends them to the "user/reg" endpoint. On
 * success the returned user becomes the current user in DALDataCenter, is stored through
 * DALDBHelper and announced with an "HTP_USER_REGISTER" notification, and a message to ownHandler
 * slides in a completion page that shows the credentials. After the slide-in the screen is
 * captured to an image, and the page is rebuilt to show whether that worked. The completion page's
 * button logs in with the same credentials and, on success, notifies the login listener and asks
 * the activity to finish.
 */
package com.jalmezo.platform.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

/**
 * 注册有关的页面
 */
@SuppressLint("InflateParams")
public class DALRegisterAccountView {
	/**
	 * What-code handled by ownHandler to switch to the completion page; msg.obj must carry the
	 * snapshot file name as a String.
	 */
	public final int ENTER_REGISTER_COMPLETE = 3;
	public final int LOGIN_VIEW_BACK_FROM_HT_REGISTER_VIEW = 7;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this object, and page changes run there.
	 */
	private Handler ownHandler;
	/**
	 * Activity-side handler that receives LOGIN_BACK_FROM_HT_REGISTER and ACTIVITY_FINISH from
	 * this view.
	 */
	private Handler activityHandler;
	private DALPlatformLoginActivity context;

	/**
	 * Set only after a successful registration and read by buildRegisterComplete and
	 * doLoginAndEnterGame, so both stay null before that.
	 */
	private String mUserName;
	private String mPassWord;

	private View registerView, registerCompleteView;

	private LinearLayout container;
	private RelativeLayout.LayoutParams flipperparams;
	private ViewFlipper mFlipper;
    private View baseView;
    
	/**
	 * Returns null until createView has run.
	 */
	public View getFrameBound(){
		return baseView;
	}
	
	public Handler getOwnHandler() {
		return this.ownHandler;
	}
	
	@SuppressLint("HandlerLeak")
	public DALRegisterAccountView(DALPlatformLoginActivity activity,
			Handler handler) {
		this.context = activity;
		this.activityHandler = handler;
		ownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ENTER_REGISTER_COMPLETE:
					// Guards against a repeated message: if the shared page stack already has the
					// completion page on top, nothing is pushed, added or animated.
					if (DALPlatformLoginActivity.pageStack.peek() == DALPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE) {
						// 已经在注册完成页面
						return;
					} else {
						DALPlatformLoginActivity.pageStack
								.push(DALPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE);
						buildRegisterComplete();
						// The completion view is inflated once and reused, and Android throws if a
						// view that already has a parent is added again.
						if (registerCompleteView.getParent() == null) {
							mFlipper.addView(registerCompleteView);
						}
						mFlipper.showNext();
						// 完成页滑入之后再截图, 图中才有账号信息
						final String fileName = (String) msg.obj;
						// The delay equals the in-animation duration set by the showNext override,
						// so the capture runs after the page has slid in. The result goes to
						// isSaved and the page is rebuilt so its save label reflects it.
						ownHandler.postDelayed(new Runnable() {
							public void run() {
								isSaved = DALUtils.snapshoot(context, fileName);
								buildRegisterComplete();
							}
						}, mFlipper.getInAnimation().getDuration());
					}
					break;
				}
			}

		};

	}

	public void createView() {
		
		// The base layout is inflated only once; later calls reuse it and rebuild only the
		// flipper.
		if (baseView == null){
			baseView = context.getLayoutInflater().inflate(DALUtils.getLayoutByR(context, "dal_base_login_view"), null);
		}
		container = (LinearLayout) baseView
				.findViewById(DALUtils.getViewByR(context, "base_login_view_container"));
		initFliper();
	}

	private void initFliper() {
		// On a repeated createView the old flipper and its pages are detached first, so the
		// container holds one flipper and the cached page views can be added again without already
		// having a parent.
		if (mFlipper != null) {
			mFlipper.removeAllViews();
			container.removeView(mFlipper);
		}
		// Each call sets the slide direction before switching: next slides to the left, previous
		// slides to the right.
		mFlipper = new ViewFlipper(context) {
			public void showNext() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context,
						DALUtils.getAnimByR(context, "dal_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slidein_left")));
				super.showNext();
			};

			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context,
						DALUtils.getAnimByR(context, "dal_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						DALUtils.getAnimByR(context, "dal_slidein_right")));
				super.showPrevious();
			};
		};
		flipperparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);

		mFlipper.setLayoutParams(flipperparams);
		container.addView(mFlipper);

		// 默认显示第一页
		buildRegisterView();
		mFlipper.addView(registerView);
		// With one child, showNext wraps back to that same child, so the form stays shown while
		// the left-slide animations are loaded into the flipper.
		mFlipper.showNext();
	}

	/**
	 * 注册界面，填写注册信息
	 */
	private void buildRegisterView() {
		// The form is inflated once, but its listeners are attached again on every build.
		if (registerView == null) {
			registerView = context.getLayoutInflater()
					.inflate(DALUtils.getLayoutByR(context, "dal_platform_register_view"), null);
		}

		// 初始化view
		final EditText accountEdit = (EditText) registerView
				.findViewById(DALUtils.getViewByR(context, "ht_register_account_et"));
		final EditText passwordEdit = (EditText) registerView
				.findViewById(DALUtils.getViewByR(context, "ht_register_password_et"));

		// 返回事件
		Button backBtn = (Button) registerView.findViewById(DALUtils.getViewByR(context,
				"ht_register_back"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back is left to the activity; this view does not touch the page stack
				// here.
				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.LOGIN_BACK_FROM_HT_REGISTER);
			}
		});

		// 注册事件
		Button registerBtn = (Button) registerView
				.findViewById(DALUtils.getViewByR(context, "ht_register_btn"));
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed before validation, so toasts and the progress dialog
				// appear without it.
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

				checkRegisterInputPrams(accountEdit, passwordEdit,context);
			}
		});
	}

	/**
	 * Starts true, so the first build of the completion page shows the normal save hint; it
	 * becomes false only when a snapshot attempt returns false.
	 */
	private boolean isSaved = true;
	/**
	 * 用户注册成功之后，显示用户的登陆信息
	 */
	private void buildRegisterComplete() {

		if (registerCompleteView == null) {
			registerCompleteView = context.getLayoutInflater().inflate(
					DALUtils.getLayoutByR(context, "dal_customer_register_enter_view"),
					null);
		}

		TextView unameView = (TextView) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "dal_uname_tv"));
		TextView upwView = (TextView) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "dal_upw_tv"));

		// Each label is the localized caption followed by the value kept from the successful
		// registration.
		unameView.setText(DALUtils.getStringByR(context, "dal_account") + mUserName);
		upwView.setText(DALUtils.getStringByR(context, "dal_pwd") + mPassWord);
		
		TextView saveView = (TextView) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "ht_save_photo_tv"));
		// A failed snapshot shows the failure text in red; otherwise the grey save hint is shown.
		if(!isSaved){
			saveView.setText(DALUtils.getStringByR(context, "dal_save_false"));
			saveView.setTextColor(Color.RED);
		} else {
			saveView.setText(DALUtils.getStringByR(context, "dal_save_photo"));
			saveView.setTextColor(Color.parseColor("#888888"));
		}

		Button enterBtn = (Button) registerCompleteView.findViewById(DALUtils
				.getViewByR(context, "customer_login_enter"));
		// Setting the listener replaces the earlier one, so rebuilding the page leaves a single
		// click handler.
		enterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLoginAndEnterGame();
			}
		});
	}

	/**
	 * 检查注册信息输入
	 */
	private void checkRegisterInputPrams(final EditText accountEdit,
			final EditText passwordEdit, final Context context) {
		// The checks run in order, and the first one that fails shows its toast and stops the
		// request.
		final String userName = accountEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		if (DALUtils.isNullOrEmpty(userName)) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_account_cannot_null"));
			return;
		}
		if (DALUtils.isNullOrEmpty(password)) {
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_pwd_cannot_null"));
			return;
		}

		// 检测账户
		if(!userName.matches("^[a-zA-Z]{1}.{0,}$")){
			DALUtils.doShowToast(context,DALUtils.getStringByR(context, "dal_account_start_with_letter")); 
			return;
		}
		// Only letters, digits, underscore, dot and hyphen are allowed, with at least one
		// character.
		if(!userName.matches("^[a-zA-Z0-9_.-]{1,}$")){
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_account_letter_with_number")); 
			return;
		}
		if(!userName.matches("^.{4,16}$")){
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_account_length")); 
			return;
		}
		// 检测密码
		if(!password.matches("^.{6,16}$")){
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_pwd_length")); 
			return;
		}

		// 显示等待对话框
		DALUtils.doShowProgressDialog(context, DALUtils.getStringByR(context, "dal_is_registering"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		String url = DALConsts.BASE_API_URL + "user/reg";
		new DALRegisterParser().get(url, params , new DALRequestListener() {
			@Override
			public void onFailed(DALError e) {
				DALUtils.doCancelProgressDialog(context);
				DALUtils.doShowToast(context, e.message);
			}
			
			@Override
			public void onCompleted(DALHttpEntity entity) {
				DALUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					
					DALUser dalUser = (DALUser) entity.object;
					
					// From here on, the new account is the current user for the rest of the
					// platform code.
					DALDataCenter.getInstance().mUser = dalUser;
					
					DALDBUser user = new DALDBUser();
					user.userId = dalUser.userId;
					user.userName = dalUser.userName;
					// The local record keeps the login token, time and mobile number from the
					// response, but not the typed password.
					user.password = "";
					user.ltime = dalUser.ltime;
					user.ltoken = dalUser.ltoken;
					user.mobile = dalUser.mobile;
					
					DALDBHelper.getInstance().update(user);
					
					SNotificationCenter.getInstance().post("HTP_USER_REGISTER", user.userId);
					
					// The credentials are kept because the completion page displays them and
					// doLoginAndEnterGame sends them again.
					mUserName = userName;
					mPassWord = password;
					
					// The snapshot name is built from id and name; for example, user id 42 and
					// name "abc1" give "42_abc1.png".
					ownHandler.obtainMessage(ENTER_REGISTER_COMPLETE, user.userId + "_" + user.userName + ".png").sendToTarget();
					
				} else {
					DALUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
	
	/**
	 * Logs in with the credentials saved at registration, then stores the returned user in
	 * DALDataCenter and DALDBHelper the same way registration does.
	 */
	private void doLoginAndEnterGame() {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", mUserName);
		params.put("password", mPassWord);
		String url = DALConsts.BASE_API_URL + "user/login";
		new DALLoginParser().get(url, params , new DALRequestListener() {
			
			@Override
			public void onFailed(DALError e) {
				DALUtils.doCancelProgressDialog(context);
				DALUtils.doShowToast(context, e.message);
			}
			
			@Override
			public void onCompleted(DALHttpEntity entity) {
				DALUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					
					DALUser dalUser = (DALUser) entity.object;
					DALDataCenter.getInstance().mUser = dalUser;
					
					DALDBUser user = new DALDBUser();
					user.userId = dalUser.userId;
					user.userName = dalUser.userName;
					user.password = "";
					user.ltime = dalUser.ltime;
					user.ltoken = dalUser.ltoken;
					user.mobile = dalUser.mobile;
					DALDBHelper.getInstance().update(user);
					
					// The listener and the handler are each null-checked; the activity is asked to
					// finish only after the listener has received the user.
					if(DALPlatformLoginActivity.mLoginListener != null){
						DALPlatformLoginActivity.mLoginListener.onLoginCompleted(dalUser);
					}
					if(activityHandler != null){
						activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ACTIVITY_FINISH);
					}
					
				} else {
					
					// On a failed login the completion page stays open, and the server's message
					// is shown as a toast.
					DALUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
}
