/*
 * Shows the forgot-password page inside the shared base login container. Each createView call
 * builds a fresh ViewFlipper whose showNext and showPrevious set left or right slide animations.
 * The flipper is placed in the container, and the forgot-password page, which is inflated once and
 * reused, is added to it. Both buttons on the page post LOGIN_BACK_FROM_FORGET_PWD to the activity
 * handler. The contact line is rebuilt from the layout's text, with its middle part replaced by
 * the contact string that the first login view stores in the data center.
 */
package com.jalmezo.platform.activity.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALUtils;

@SuppressLint("InflateParams")
public class DALForgetPwdView {
	private View baseView;

	private DALPlatformLoginActivity context;
	private LinearLayout container;
	private ViewFlipper mFlipper;
	private RelativeLayout.LayoutParams flipperparams;
	private View forgetView;
	private Handler activityHandler;
	public DALForgetPwdView(DALPlatformLoginActivity context,Handler activityHandler) {
		this.context = context;
		this.activityHandler = activityHandler;
	}
	
	public View getFrameBound(){
		return baseView;
	}
	
	@SuppressLint("InflateParams")
	public void createView(){
		if(baseView==null){
			// Inflated once; later createView calls only look up the container again and rebuild
			// the flipper.
			baseView = context.getLayoutInflater().inflate(DALUtils.getLayoutByR(context, "dal_base_login_view"), null);
		}
		container = (LinearLayout) baseView.findViewById(DALUtils.getViewByR(context, "base_login_view_container"));
		initFliper ();
	}
	
	private void initFliper (){
		// forgetView is reused across calls, so the old flipper's pages are cleared and the old
		// flipper leaves the container first; a view cannot be added while it still has a parent.
		if(mFlipper!=null){
			mFlipper.removeAllViews();
			container.removeView(mFlipper);
		}
		// The overrides set the animations just before each flip: showNext slides toward the left
		// and showPrevious toward the right.
		mFlipper = new ViewFlipper(context){
			public void showNext(){
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,DALUtils.getAnimByR(context, "dal_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,DALUtils.getAnimByR(context, "dal_slidein_left")));
				super.showNext();
			}
			
			public void showPrevious(){
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,DALUtils.getAnimByR(context, "dal_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,DALUtils.getAnimByR(context, "dal_slidein_right")));
				super.showPrevious();
			}
		};
		
		flipperparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
		mFlipper.setLayoutParams(flipperparams);
		container.addView(mFlipper);
		buildForgetView();
		mFlipper.addView(forgetView);
		// This call goes through the override above, so the left-slide animations are set. With a
		// single child, the index wraps back to that same page.
		mFlipper.showNext();
	}
	
	private void buildForgetView () {
		if(forgetView == null){
			forgetView = context.getLayoutInflater().inflate(DALUtils.getLayoutByR(context, "dal_platform_forgetpwd_view"),null);
		}
		Button back = (Button) forgetView
				.findViewById(DALUtils.getViewByR(context, "forget_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.LOGIN_BACK_FROM_FORGET_PWD);
			}
		});
		Button know = (Button) forgetView
				.findViewById(DALUtils.getViewByR(context, "ht_know_bt"));
		// The back and acknowledge buttons behave the same. Their listeners are set again on every
		// build because forgetView is reused.
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(DALPlatformLoginActivity.LOGIN_BACK_FROM_FORGET_PWD);
			}
		});
		
		TextView tvContact = (TextView) forgetView.findViewById(DALUtils.getViewByR(context, "tv_contact"));
		String	contact  = DALDataCenter.getInstance().mContact;
		String firstTextString =  tvContact.getText().toString().trim();
		// The layout text must contain a full-width colon followed by a full-width comma;
		// otherwise text[1] or afterColonParts[1] throws.
		String[] text = firstTextString.split("\\：");
		// Only the first two colon-separated parts and the first two comma-separated parts are
		// kept. For example, "A：B，C" with mContact "X" becomes "A：X，C".
		String name = text[0];
		String afterColon = text[1];
		String[] afterColonParts = afterColon.split("\\，");
		String contactText = afterColonParts[0];
		String closingText = afterColonParts[1];
		// A null or empty contact keeps the layout's own middle part. Because forgetView is
		// reused, a later build splits the already substituted text, which has the same shape.
		if (!TextUtils.isEmpty(contact)) contactText = contact;
		tvContact.setText(name + "："+contactText+"，"+closingText ); 
	}
	
}
