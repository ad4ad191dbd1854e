/*
 * Runs an automatic sign-in for the most recently stored local account behind a translucent
 * overlay. onCreate loads that account in initData, then showDailog pops a welcome banner after
 * 100 ms. After 2500 ms it picks token-based quick login or password login, depending on which
 * stored fields are filled. A successful response saves the returned user with an empty password,
 * hands it to the shared login listener through hideDailog and closes the activity. A failure, an
 * empty store or the switch button leads to DALPlatformLoginActivity instead, and Flag_Switch is
 * the shared state that stops a pending or in-flight login once the user chooses to switch.
 */
package com.jalmezo.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmezo.platform.common.DALConsts;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALLoginListener;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.jalmezo.platform.request.DALLoginParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DALQuickLoginActivity extends DALBaseActivity{
	/**
	 * Copied from DALDataCenter in onCreate.
	 */
	public static DALLoginListener mLoginListener;
	/**
	 * Starts as an empty record and is replaced in initData by the last stored row; the delayed
	 * login reads its password, ltime and ltoken.
	 */
	private DALDBUser local_user =new DALDBUser();
	private  Context mContext;

	private View mRelative;
	private String mUerName;
	private TextView switchBT;
    //判断是当用户快速登陆时还是申请切换登陆时，不执行doquicklogin
	private boolean Flag_Switch =false;
	private TextView accountTv;
	private PopupWindow mPopupWindow;
	private RelativeLayout Container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置窗体背景透明
		super.onCreate(savedInstanceState);
		mContext = this;
		mLoginListener = DALDataCenter.getInstance().mLoginListener;
		Container = new RelativeLayout(mContext);
	    RelativeLayout.LayoutParams ContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    Container.setLayoutParams(ContainerParams);
	    // Half-transparent black backdrop over whatever is behind the activity.
	    Container.setBackgroundColor(Color.parseColor("#80000000"));
	    setContentView(Container);

		initData();
		// initData may already have started the full login screen and finished this activity, in
		// which case no banner must be built.
		if (isFinishing()) {
			return;
		}
		showDailog();
	}

	//获取用户信息做登陆
	private void initData() {
		List<DALDBUser> userlist = null;

		// A failed query leaves userlist null, so it is handled like an empty store and leads to
		// the full login screen.
		try{
			userlist = DALDBHelper.getInstance().query();
		}catch(Exception e){
		}
		if (userlist == null||userlist.size()==0 ) {
			goToLoginActivity();
			return;
		}
		// Takes the last element of the returned list as the account to sign in, e.g. with three
		// stored rows it uses index 2.
		local_user = userlist.get(userlist.size() - 1);
		mUerName = local_user.userName;
	}

	private void showDailog() {
		if (mRelative==null)
			mRelative = getLayoutInflater().inflate(DALUtils.getLayoutByR(mContext, "dal_quick_login_view"), null);
		accountTv = (TextView) mRelative.findViewById(DALUtils.getViewByR(mContext, "dal_quick_title"));
		accountTv.setText(DALUtils.getStringByR(mContext, "dal_welcome_back") + mUerName);
		switchBT =  (TextView) mRelative.findViewById(DALUtils.getViewByR(mContext, "dal_quick_switch_bt"));
		switchBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag_Switch is set here so the 2500 ms runnable and any response still arriving
				// return without logging in.
				mPopupWindow.dismiss();
				Flag_Switch = true;
			    goToLoginActivity();
			}
		});

		mPopupWindow = new PopupWindow(mRelative, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(DALUtils.getStyleByR(mContext,"QuickLoginAnimation"));

        Rect frame = new Rect();
        final View decoreView = getWindow().getDecorView();
        decoreView.getWindowVisibleDisplayFrame(frame);
        // The banner is placed 80 px below the top of the visible frame, so with frame.top 48 it
        // appears at y 128.
        final int windowY = frame.top+80;//状态栏+标题栏高度
		try {
			// The short delay gives the window time to attach before the popup is shown; if
			// showing still throws, the user is sent to the full login screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						mPopupWindow.showAtLocation(decoreView,
								Gravity.TOP, 0, windowY);
					} catch (Exception ex) {
						goToLoginActivity();
					}
				}
			}, 100);
			//延时处理login
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (Flag_Switch) {
						return;
					}
					try {
						 // A record with no password but both ltime and ltoken uses the token
						 // route, and one with a password and user name uses password login. A
						 // record matching neither starts no request.
						 if(DALUtils.isNullOrEmpty(local_user.password) && !DALUtils.isNullOrEmpty(local_user.ltime) && !DALUtils.isNullOrEmpty(local_user.ltoken))
								 doQuickLogin(mUerName);
						 else if(!DALUtils.isNullOrEmpty(local_user.password) && !DALUtils.isNullOrEmpty(local_user.userName))
							 doLoginGame();

					} catch (Exception e) {
						goToLoginActivity();
					}
				}
			}, 2500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void doQuickLogin(String account) {
		if (DALUtils.isNullOrEmpty(mUerName)) {
			DALUtils.doShowToast(mContext, DALUtils
					.getStringByR(mContext, "dal_account_cannot_null"));
			goToLoginActivity();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", local_user.userId);
		params.put("username", local_user.userName);
		params.put("ltime", local_user.ltime);
		params.put("qltoken", local_user.ltoken);

		String url = DALConsts.BASE_API_URL + "user/quicklogin";
		DALLoginParser mLoginParser = new DALLoginParser();
		mLoginParser.get(url, params, new DALRequestListener() {
			@Override
			public void onFailed(DALError error) {
				DALUtils.doShowToast(mContext, error.message);
				goToLoginActivity();
			}

			@Override
			public void onCompleted(DALHttpEntity entity) {
				// Dismissed before the result is checked, so the banner is gone on both success
				// and server-reported failure.
				mPopupWindow.dismiss();
				if (entity.isCompleted) {
					if(Flag_Switch)
					{
						return;
					}
					DALUser user = (DALUser) entity.object;
					DALDataCenter.getInstance().mUser = user;

					// 覆盖本地存储用户信息
					DALDBUser mhtUser = new DALDBUser();
					mhtUser.userId = user.userId;
					mhtUser.userName = user.userName;
					// Only the token data is kept locally; the password is blanked in the stored
					// copy.
					mhtUser.password = "";
					mhtUser.ltime = user.ltime;
					mhtUser.ltoken = user.ltoken;
					mhtUser.mobile = user.mobile;
					DALDBHelper.getInstance().update(mhtUser);

					hideDailog(user);
				} else {
					DALUtils.doShowToast(mContext, entity.message);
					goToLoginActivity();
				}
			}
		});
	}

	/**
	 * Signs in with the stored user name and password and, on success, stores the same token-only
	 * record as doQuickLogin.
	 */
	private void doLoginGame() {

		String account = local_user.userName;
		String password = local_user.password;

		if (DALUtils.isNullOrEmpty(account)) {
			DALUtils.doShowToast(mContext, DALUtils
					.getStringByR(mContext, "dal_account_cannot_null"));
			goToLoginActivity();
			return;
		}
		if (DALUtils.isNullOrEmpty(password)) {
			DALUtils.doShowToast(mContext, DALUtils
					.getStringByR(mContext, "dal_pwd_cannot_null"));
			goToLoginActivity();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("password", password);

		String url = DALConsts.BASE_API_URL + "user/login";
		DALLoginParser mLoginParser = new DALLoginParser();
		mLoginParser.get(url, params, new DALRequestListener() {
			@Override
			public void onFailed(DALError error) {
				DALUtils.doShowToast(mContext, error.message);
				goToLoginActivity();
			}

			@Override
			public void onCompleted(DALHttpEntity entity) {
				if (entity.isCompleted) {

					if(Flag_Switch)
					{
						return;
					}
					DALUser user = (DALUser) entity.object;
					DALDataCenter.getInstance().mUser = user;

					// 覆盖本地存储用户信息
					DALDBUser mhtUser = new DALDBUser();
					mhtUser.userId = user.userId;
					mhtUser.userName = user.userName;
					mhtUser.password = "";
					mhtUser.ltime = user.ltime;
					mhtUser.ltoken = user.ltoken;
					mhtUser.mobile = user.mobile;
					DALDBHelper.getInstance().update(mhtUser);

					hideDailog(user);
				} else {
					DALUtils.doShowToast(mContext, entity.message);
					goToLoginActivity();
				}
			}
		});
	}
	/**
	 * Dismisses the banner on the next loop pass, then waits 850 ms before handing the user to the
	 * login listener and finishing, giving the banner time to animate out.
	 */
	private void hideDailog(final DALUser sender) {
		new Handler().post(new Runnable() {
			public void run() {
				try {
					mPopupWindow.dismiss();
				} catch (Exception ex) {
					DALDataCenter.getInstance().mLoginListener
							.onLoginCompleted(sender);
					finish();
				}
			}
		});

		new Handler().postDelayed(new Runnable() {
			public void run() {
				DALDataCenter.getInstance().mLoginListener
						.onLoginCompleted(sender);
				finish();
			}
		}, 850);
	}
	/**
	 * Dismisses the banner if it was created, starts the full login screen and finishes this
	 * activity.
	 */
	private void goToLoginActivity() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		Intent intent = new Intent(this, DALPlatformLoginActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the first back press so the auto-login cannot be abandoned mid-way; held-key
		// repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
