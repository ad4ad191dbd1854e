/*
 * Builds and wires the first login screen shown by the login activity. Every action button except
 * the statement link first checks the saved service-terms flag, which the privacy checkbox writes
 * to shared preferences. If the flag is set, the button posts a message code to the activity's
 * handler; otherwise it shows a reminder toast. Account login checks both fields, sends the
 * credentials to the user/login endpoint and, on success, stores the user in the data center and
 * database, notifies the static login listener and asks the activity to finish. getActive reads
 * the active-configuration JSON to decide which third-party buttons stay visible, and stores its
 * contact string for the forgot-password view. createView must run before getFrameBound returns a
 * non-null view.
 */
package com.jalmezo.platform.activity.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALConsts;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALJSONHelper;
import com.jalmezo.platform.common.DALSharePreferenceUtils;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.jalmezo.platform.request.DALLoginParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DALFirstLoginView {
	
	/**
	 * Serves both as the Android context for resource and preference lookups and as the source of
	 * the layout inflater.
	 */
	private DALPlatformLoginActivity context;
	private View baseView;
	private ImageView htLogo;
	/**
	 * Each user action is forwarded as one of the message codes defined on
	 * DALPlatformLoginActivity.
	 */
	private Handler activityHandler;
	
	//构造方法
	public DALFirstLoginView(DALPlatformLoginActivity context,Handler activityHandler) {
		this.context = context;
		this.activityHandler = activityHandler;
	}
	
	/**
	 * Returns null until createView has run at least once.
	 */
	public View getFrameBound(){
		return baseView;
	}
	
	public void createView(){
		// The layout is inflated only once. Later calls reuse it but look up the widgets and set
		// their listeners again, replacing the earlier ones.
		if(baseView==null){
			baseView = context.getLayoutInflater().inflate(DALUtils.getLayoutByR(context, "dal_first_login_view"), null);
		}
		
		final EditText userNameEt = (EditText) baseView.findViewById(DALUtils.getViewByR(context, "account_et"));
		final EditText loginPasswordEt = (EditText) baseView.findViewById(DALUtils.getViewByR(context, "password_et"));

		Button registerButton = (Button) baseView.findViewById(DALUtils.getViewByR(context, "register_btn"));
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The same agreement gate guards register, forgot password, account, visitor,
				// Google and Facebook login. The flag is reread on each click, so toggling the
				// checkbox takes effect at once.
				if(isAgreeServiceTerms()){
					activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ENTER_HT_REGISTER_VIEW);
				}else{
					showUnagreeServiceTerms();
				}
			}
		});
		
		Button forgetPwdBtn = (Button) baseView.findViewById(DALUtils.getViewByR(context, "forget_pwd_btn"));
		forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if(isAgreeServiceTerms()){
					activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ENTER_HT_FORGET_VIEW);
				}else{
					showUnagreeServiceTerms();
				}
			}
		});
		
		//账号登录
		Button loginButton = (Button) baseView.findViewById(DALUtils.getViewByR(context, "login_btn"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every click, even when the terms are not agreed or a
				// field turns out to be empty.
				inputMethodManager.hideSoftInputFromWindow(loginPasswordEt.getWindowToken(), 0);
				
				if(isAgreeServiceTerms()){
					doLoginGame(userNameEt.getText().toString(),loginPasswordEt.getText().toString());
				}else{
					showUnagreeServiceTerms();
				}
			}
		});
		
		//游客登录
		Button visitorLoginBtn = (Button) baseView.findViewById(DALUtils.getViewByR(context, "visitor_login_btn"));
		visitorLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAgreeServiceTerms()){
					activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ENTER_HT_COUSTOMER);
				}else{
					showUnagreeServiceTerms();
				}
			}
		});
	    
		//第三方登录相关
	    Button googleLogin = (Button) baseView.findViewById(DALUtils.getViewByR(context, "google_login_btn"));
	    googleLogin.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if(isAgreeServiceTerms()){
    				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.LOGIN_GOOGLE);
    			}else{
    				showUnagreeServiceTerms();
    			}
	    	}
	    });
	    
	    Button facebookLogin = (Button) baseView.findViewById(DALUtils.getViewByR(context, "facebook_login_btn"));
	    facebookLogin.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if(isAgreeServiceTerms()){
    				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.LOGIN_FACEBOOK);
    			}else{
    				showUnagreeServiceTerms();
    			}
	    	}
	    });
	    
	    
	    CheckBox privacyCb = (CheckBox) baseView.findViewById(DALUtils.getViewByR(context, "privacy_checkBox"));
	    // The checkbox is set from the stored flag before its listener is attached, so this
	    // initial sync does not write the preference back.
	    if(isAgreeServiceTerms()){
	    	privacyCb.setChecked(true);
	    }else{
	    	privacyCb.setChecked(false);
	    }
	    privacyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				// The flag is stored as the string "true" or "false"; isAgreeServiceTerms accepts
				// only the exact string "true".
				if(isChecked == true){
					DALSharePreferenceUtils.saveString(context, "service_terms", "true");
				}else{
					DALSharePreferenceUtils.saveString(context, "service_terms", "false");
				}
			}
		});
	    
	    TextView statement = (TextView) baseView.findViewById(DALUtils.getViewByR(context, "statement_tv"));
	    // The statement link is not gated, so the terms can be opened before the user agrees to
	    // them.
	    statement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
			}
		});
	    
	    LinearLayout googleBtnLayout = (LinearLayout) baseView.findViewById(DALUtils.getViewByR(context, "googleBtnLayout"));
	    LinearLayout facebookBtnLayout = (LinearLayout) baseView.findViewById(DALUtils.getViewByR(context, "facebookBtnLayout"));
	    getActive(facebookBtnLayout,googleBtnLayout);
	    
	}
	
	/**
	 * Shows or hides the Google and Facebook buttons from the login_info array in the data
	 * center's active JSON. An entry with id 5 enables Google, id 6 enables Facebook, and other
	 * ids are ignored. For example, login_info [{"id":5}] sets only googleFlag, so the Facebook
	 * layout is hidden and the Google layout takes the row's gravity. If parsing throws partway,
	 * the flags keep what was set so far and the view updates below still run.
	 */
	private void getActive(LinearLayout facebookBtnLayout,LinearLayout googleBtnLayout) {
		boolean googleFlag = false;
		boolean facebookFlag = false;
		// This if governs the whole try statement. When mActiveData is null or empty, parsing is
		// skipped, both flags stay false and mContact is left unchanged.
		if(!DALUtils.isNullOrEmpty(DALDataCenter.getInstance().mActiveData))
		try {
			JSONObject activeObject = new JSONObject(DALDataCenter.getInstance().mActiveData);
			String contact = DALJSONHelper.getString(activeObject, "contact");
			// The contact string is saved for the forgot-password view, which substitutes it into
			// its contact line.
			DALDataCenter.getInstance().mContact = contact;
			 JSONArray loginInfoArray = DALJSONHelper.getJSONArray(activeObject,"login_info" );
			 for(int i = 0; i < loginInfoArray.length(); ++i){
				 JSONObject loginEntry = DALJSONHelper.getJSONObject(loginInfoArray, i);
				 int loginId  = DALJSONHelper.getInt(loginEntry, "id");
				 if(loginId == 5){
					 googleFlag = true;
				 }else if(loginId == 6){
					 facebookFlag = true;
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  LinearLayout thirdLoginLayout = (LinearLayout) baseView.findViewById(DALUtils.getViewByR(context, "third_login_layout"));
		  LinearLayout.LayoutParams thirdLoginLp = (LinearLayout.LayoutParams) thirdLoginLayout.getLayoutParams();
		  LinearLayout.LayoutParams googleLp = (LinearLayout.LayoutParams) googleBtnLayout.getLayoutParams();
		  LinearLayout.LayoutParams facebookLp = (LinearLayout.LayoutParams) facebookBtnLayout.getLayoutParams();
		  if(googleFlag == false){
			  googleBtnLayout.setVisibility(View.GONE);
		  }
		  if(facebookFlag == false){
			  facebookBtnLayout.setVisibility(View.GONE);
			  // With only Google enabled, its layout copies the third-party row's gravity, so the
			  // lone button takes the row's alignment.
			  if(googleFlag != false){
				  googleLp.gravity = thirdLoginLp.gravity;
				  googleBtnLayout.setLayoutParams(googleLp);
			  }
		  }
		  // With neither provider enabled, the whole third-party row is removed as well.
		  if(googleFlag == false&&facebookFlag== false){
			  thirdLoginLayout.setVisibility(View.GONE);
		  }
		  
	}
	
	//是否同意了服务条款
	private boolean isAgreeServiceTerms(){
		// A missing key loads the default "", which counts as not agreed, and any exception while
		// loading also yields false.
		boolean agree = false;
		try{
			String serviceTerms = DALSharePreferenceUtils.loadString(context, "service_terms","");
			if("true".equals(serviceTerms)){
				agree = true;
			}
		}catch (Exception e) {
			agree = false;
		}
		return agree;
	}
	
	/**
	 * Used by every gated button. A failure while building the toast is only printed, so the click
	 * simply does nothing further.
	 */
	private void showUnagreeServiceTerms(){
		try{
			Toast.makeText(context, DALUtils.getStringByR(context, "dal_ht_privacy_unagree"), Toast.LENGTH_SHORT).show();		}
		catch (Exception e) {
			e.printStackTrace();	
		}	
	}
	
	
	/**
	 * Checks the name before the password, so an empty name shows only its own toast and returns.
	 * Both must be non-empty before the progress dialog appears, and the dialog is cancelled in
	 * both callbacks, so every request outcome closes it.
	 */
	private void doLoginGame(final String userName,String password){
		if(DALUtils.isNullOrEmpty(userName)){
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_account_cannot_null"));
			return;
		}
		if(DALUtils.isNullOrEmpty(password)){
			DALUtils.doShowToast(context, DALUtils.getStringByR(context, "dal_pwd_cannot_null"));
			return;
		}
		
		DALUtils.doShowProgressDialog(context, DALUtils.getStringByR(context, "dal_is_logining"));
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		
		// The endpoint is the shared base URL plus user/login, and the parser's get method
		// receives the username and password as a map.
		String api = DALConsts.BASE_API_URL + "user/login";
		
		DALLoginParser loginParser = new DALLoginParser();
		loginParser.get(api, params, new DALRequestListener(){

			@Override
			public void onFailed(DALError failError) {
				DALUtils.doCancelProgressDialog(context);
				DALUtils.doShowToast(context, failError.message);
			}

			//请求成功
			@Override
			public void onCompleted(DALHttpEntity requestEntity) {
				DALUtils.doCancelProgressDialog(context);
				
				// A response can reach onCompleted with isCompleted false. In that case only the
				// entity's message is toasted and the page stays open.
				if(requestEntity.isCompleted){
					
					// The cast relies on DALLoginParser placing a DALUser in the entity's object
					// on success.
					DALUser user = (DALUser) requestEntity.object;
					
					DALDataCenter.getInstance().mUser= user;
					
					DALDBUser  dbUser = new DALDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					// The database row keeps the login time and token but stores an empty
					// password, so this path does not persist the typed password.
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					// The user is stored in the data center and the database before the listener
					// is called and before the finish message is sent.
					DALDBHelper.getInstance().update(dbUser);
					
					// The listener is a static field on the activity and may be null; then the
					// result is only stored locally.
					if(DALPlatformLoginActivity.mLoginListener!=null){
						//将成功结果返回到接口
						DALPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
					}
					
					if(activityHandler!=null){
						activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ACTIVITY_FINISH);
					}
				}else{
					DALUtils.doShowToast(context, requestEntity.message);
				}
			}
			
		});	
	}
	
}
