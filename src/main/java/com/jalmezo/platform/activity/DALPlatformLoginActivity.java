/*
 * Runs the login screen as one activity whose pages are swapped in place rather than started as
 * new activities. Page views receive innerHandler and post message codes to it, and handleMessage
 * turns each code into a push or pop on the static pageStack plus a change of what the container
 * shows. The container holds either mFlipper, which carries the first login page and, when
 * present, the saved-account and privacy pages, or a single register, forget-password or customer
 * page built fresh each time. The back key reads the top of pageStack and posts the matching
 * return code, or finishes on FIRSTLOGIN. The third-party login codes hand off to a listener held
 * by DALDataCenter and then close the activity.
 */
package com.jalmezo.platform.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.jalmezo.platform.activity.view.DALCustomerLoginView;
import com.jalmezo.platform.activity.view.DALFirstLoginView;
import com.jalmezo.platform.activity.view.DALForgetPwdView;
import com.jalmezo.platform.activity.view.DALLoginPageStack;
import com.jalmezo.platform.activity.view.DALLoginView;
import com.jalmezo.platform.activity.view.DALRegisterAccountView;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALLoginListener;
import com.jalmezo.platform.listener.DALThirdPartyLoginListener;

public class DALPlatformLoginActivity extends DALBaseActivity {

    /**
     * Codes carried in msg.what to innerHandler; all values differ, and ACTIVITY_FINISH is decimal
     * 15, the same as 0x0f.
     */
    public static final int ACTIVITY_FINISH = 15;

    public static final  int ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN = 0x01;

    public static final int ENTER_HT_COUSTOMER = 0x04;

    public static final int FIRST_LOGIN_BACK_FROM_PHONE_LOGIN=0x08;

    public static final int FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN=0x07;

    public static final int FIRST_LOGIN_BACK_FROM_REGISTER=0x06;

    public static final int LOGIN_BACK_FROM_HT_REGISTER=0x0a;

    public static final int ENTER_HT_REGISTER_VIEW = 0x16;

    public static final int ENTER_HT_FORGET_VIEW = 0x17;

    public static final int LOGIN_BACK_FROM_FORGET_PWD = 0x0c;

    public static final int LOGIN_BACK_FROM_PIRVACY = 0x0d;

    public static final int SHOW_STATEMENT_DAILOG = 0x0e;

    public static final int LOGIN_GOOGLE = 0x14;

    public static final int LOGIN_FACEBOOK = 0x15;

    //界面管理堆栈
    public static DALLoginPageStack pageStack;

    /**
     * Replaced in every onCreate; page views get it in their constructors and post navigation
     * codes to it, so every page change runs on the main thread, one message at a time.
     */
    private static Handler innerHandler;

    /**
     * Wrap-content size with horizontal and vertical centring rules, set on the flipper in
     * initFliper.
     */
    private  RelativeLayout.LayoutParams flipperparams;

    /**
     * Holds the first login page at index 0, the saved-account page when accounts exist, and at
     * most one privacy page; its own showNext and showPrevious pick the slide direction.
     */
    private ViewFlipper mFlipper;

    /**
     * The one slot on screen: it holds either the flipper or one register, forget-password or
     * customer page, and it is cleared before each swap.
     */
    private LinearLayout container;

    /**
     * Built once and then reused, with its frame rebuilt only when missing, because that frame
     * stays inside the flipper.
     */
    private DALFirstLoginView firstLoginView;

    /**
     * Replaced by a new instance each time its page opens; the same holds for the next two fields.
     */
    private DALRegisterAccountView registerAccountView;

    private DALForgetPwdView forgetPwdView;

    /**
     * Also read by onResume, which calls setAccount on it while the customer page is on top.
     */
    private DALCustomerLoginView customerLoginView;

    /**
     * The privacy page now inside the flipper, or null before the first visit.
     */
    private View privacyView;

    /**
     * Copied from the DALDataCenter singleton in each onCreate.
     */
    public static DALLoginListener mLoginListener;

    /**
     * This class only pushes FIRSTLOGIN, NOTFIRSTLOGIN, HTCUSTOMER, HTLOGINREGISTER, HTLOGINFORGET
     * and DALPRIVACY; the back key ignores every other value.
     */
    public enum PAGE {
        FIRSTLOGIN,
        NOTFIRSTLOGIN,
        HTLOGINT,
        HTCUSTOMER,
        HTPHONE,
        HTCUSTOMERCOMPLETE,
        HTCUSTOMERBINDPHONE,
        HTLOGINREGISTER,
        HTLOGINFORGET,
        HTLOGINREGISTERCOMPLETE,
        HTLOGINBIND,
        HTPHONEREGISTER,
        HTPHONEVERFYLOGIN,
        HTPHONEREGISTERCOMPLETE,
        DALPRIVACY
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Layout and view ids are looked up by resource name through DALUtils.
        View loginView =inflater.inflate(DALUtils.getLayoutByR(this,"dal_activity_platform_login"), null);
        this.setContentView(loginView);
        container = (LinearLayout) loginView.findViewById(DALUtils.getViewByR(this,"login_container_layout"));
        // The stack is static and outlives an earlier instance, so it is emptied here;
        // initLoginActivity then pushes FIRSTLOGIN, and NOTFIRSTLOGIN above it when accounts are saved.
        if (pageStack != null) {
            pageStack.clear();
        } else {
            pageStack = new DALLoginPageStack();
        }
        mLoginListener=DALDataCenter.getInstance().mLoginListener;

        // The handler must exist before initLoginActivity runs, because the first pages are built
        // with innerHandler and would otherwise get the previous instance's handler, or null on
        // the first launch.
        innerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (pageStack != null || !pageStack.empty()) {
                    // Entry codes return early when their page is already on top, so repeated taps
                    // push no duplicates; return codes return early when FIRSTLOGIN is on top and
                    // pop only when the top is the page they leave.
                    switch (msg.what) {
                        case ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN:
                            if(pageStack.peek()==PAGE.FIRSTLOGIN){
                                return;
                            }
                            // The page is pushed rather than popped back to: from [FIRSTLOGIN,
                            // NOTFIRSTLOGIN] the stack becomes [FIRSTLOGIN, NOTFIRSTLOGIN,
                            // FIRSTLOGIN], so a back press then finishes the activity.
                            pageStack.push(PAGE.FIRSTLOGIN);
                            setHTFirstLoginView(false);
                            // The first login frame is the first child added in initFliper, and
                            // later pages are added after it, so this index is 0.
                            mFlipper.setDisplayedChild(mFlipper.indexOfChild(firstLoginView.getFrameBound()));
                            break;
                        case ENTER_HT_COUSTOMER:
                            if(pageStack.peek()==PAGE.HTCUSTOMER){
                                return;
                            }
                            pageStack.push(PAGE.HTCUSTOMER);
                            setHTCustomerLoginView();
                            break;
                        case FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN:
                            if(pageStack.peek()==PAGE.FIRSTLOGIN){
                                return;
                            }
                            if(pageStack.peek()==PAGE.HTCUSTOMER){
                                pageStack.pop();
                            }
                            // Puts the flipper back in the container with a slide from the right;
                            // the flipper's displayed child is left as it was, so the
                            // saved-account page comes back if it was the one showing.
                            setHTFirstLoginView(true);
                            break;
                        case LOGIN_BACK_FROM_HT_REGISTER:
                            if(pageStack.peek()==PAGE.FIRSTLOGIN){
                                return;
                            }
                            if(pageStack.peek()==PAGE.HTLOGINREGISTER){
                                pageStack.pop();
                            }
                            setHTFirstLoginView(true);
                            break;
                        case ENTER_HT_REGISTER_VIEW:
                            if(pageStack.peek()==PAGE.HTLOGINREGISTER){
                                return;
                            }
                            pageStack.push(PAGE.HTLOGINREGISTER);
                            setRegisterAccountView();
                            break;
                        case LOGIN_BACK_FROM_FORGET_PWD:
                            if (pageStack.peek() == PAGE.FIRSTLOGIN) {
                                return;
                            }
                            if(pageStack.peek()==PAGE.HTLOGINFORGET){
                                pageStack.pop();
                            }
                            setHTFirstLoginView(true);
                            break;
                        case ENTER_HT_FORGET_VIEW:
                            if(pageStack.peek()==PAGE.HTLOGINFORGET){
                                return;
                            }
                            pageStack.push(PAGE.HTLOGINFORGET);
                            setForgetPwdView();
                            break;
                        case LOGIN_BACK_FROM_PIRVACY:
                            if (pageStack.peek() == PAGE.FIRSTLOGIN) {
                                return;
                            }
                            // The privacy page sits right after the page it was opened from, so
                            // showPrevious lands there: children [first, login] showing 0 become
                            // [first, privacy, login], showNext goes to 1, and showPrevious goes
                            // back to 0.
                            mFlipper.showPrevious();
                            if (pageStack.peek() == PAGE.DALPRIVACY) {
                                pageStack.pop();
                            }
                            break;
                        case SHOW_STATEMENT_DAILOG:
                            if(pageStack.peek()==PAGE.DALPRIVACY){
                                return;
                            }
                            // showPrivacyView changes only the flipper and leaves the container's
                            // contents as they are.
                            pageStack.push(PAGE.DALPRIVACY);
                            showPrivacyView();
                            break;
                        case ACTIVITY_FINISH:
                            finish();
                            break;
                        // Both third-party cases finish the activity even when DALDataCenter holds
                        // no listener.
                        case LOGIN_GOOGLE:
                            DALThirdPartyLoginListener thirdPartyLoginListener = DALDataCenter.getInstance().mThirdPartyLoginListener;
                            if(thirdPartyLoginListener!=null) {
                                thirdPartyLoginListener.onLoginButtonClicked(DALThirdPartyLoginListener.HTPLoginFrom.Google);
                            }
                            finish();
                            break;
                        case LOGIN_FACEBOOK:
                            DALThirdPartyLoginListener thirdPartyLoginListener2 = DALDataCenter.getInstance().mThirdPartyLoginListener;
                            if(thirdPartyLoginListener2!=null) {
                                thirdPartyLoginListener2.onLoginButtonClicked(DALThirdPartyLoginListener.HTPLoginFrom.FackBook);
                            }
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        initLoginActivity();
    }

    //初始化登陆页面
    private void initLoginActivity() {
        // initFliper comes first because it creates the flipper and firstLoginView and puts the
        // flipper in the container, which the pushes below rely on.
        initFliper();
        pageStack.push(PAGE.FIRSTLOGIN);
        // With saved accounts the screen opens on the saved-account page, above the first login page.
        if (!DALDBHelper.getInstance().query().isEmpty()) {
            pageStack.push(PAGE.NOTFIRSTLOGIN);
            // Appended at index 1; showNext then moves from the first login page at 0 to it.
            setLoginView();
        }
    }

    private void setLoginView() {
        // Not kept in a field; after it is added, only the flipper holds this page.
        DALLoginView loginView = new DALLoginView(this, innerHandler);
        loginView.createView();
        mFlipper.addView(loginView.getFrameBound());
        mFlipper.showNext();
    }

    private void setHTFirstLoginView(boolean isBack) {
        if (firstLoginView == null) {
            firstLoginView = new DALFirstLoginView(this, innerHandler);
        }

        if (firstLoginView.getFrameBound() == null) {
            firstLoginView.createView();
        }
        // Clearing the container drops any register, forget-password or customer page, while the
        // detached flipper keeps its children and displayed index.
        container.removeAllViews();
        container.addView(mFlipper);
        Animation loadAnimation = null;
        // isBack picks the direction: true slides in from the right for returns, false slides in
        // from the left for entries.
        if (isBack) {
            loadAnimation = AnimationUtils.loadAnimation(this, DALUtils.getAnimByR(this,"dal_slidein_right"));
        } else {
            loadAnimation = AnimationUtils.loadAnimation(this, DALUtils.getAnimByR(this,"dal_slidein_left"));
        }
        // The animation runs on the first login frame even when the flipper is showing another
        // child.
        firstLoginView.getFrameBound().startAnimation(loadAnimation);
        loadAnimation.start();
    }

    //初始化ViewFlipper
    private void initFliper() {
        // Forward moves use the left slide animations and backward moves use the right ones, and
        // both are reloaded on every call.
        mFlipper = new ViewFlipper(this) {
            @Override
            public void showNext() {
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(DALPlatformLoginActivity.this,DALUtils.getAnimByR(DALPlatformLoginActivity.this,"dal_slideout_left")));
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(DALPlatformLoginActivity.this, DALUtils.getAnimByR(DALPlatformLoginActivity.this,"dal_slidein_left")));
                super.showNext();
            }

            @Override
            public void showPrevious() {
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(DALPlatformLoginActivity.this, DALUtils.getAnimByR(DALPlatformLoginActivity.this,"dal_slideout_right")));
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(DALPlatformLoginActivity.this, DALUtils.getAnimByR(DALPlatformLoginActivity.this,"dal_slidein_right")));
                super.showPrevious();
            }
        };
        flipperparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mFlipper.setLayoutParams(flipperparams);
        // Called while the flipper is still empty; it builds firstLoginView and places the flipper
        // in the container.
        setHTFirstLoginView(false);
        mFlipper.addView(firstLoginView.getFrameBound());
        // With a single child, showNext wraps from the end back to index 0, so the first login
        // page stays shown.
        mFlipper.showNext();
    }

    private void setRegisterAccountView() {
        // A fresh instance per visit; the previous one goes with the container's old contents.
        registerAccountView = new DALRegisterAccountView(this, innerHandler);
        registerAccountView.createView();
        container.removeAllViews();
        container.addView(registerAccountView.getFrameBound());
        Animation loadAnimation = AnimationUtils.loadAnimation(this, DALUtils.getAnimByR(this,"dal_slidein_left"));
        registerAccountView.getFrameBound().startAnimation(loadAnimation);
        loadAnimation.start();
    }

    private void setForgetPwdView() {
        forgetPwdView = new DALForgetPwdView(this, innerHandler);
        forgetPwdView.createView();
        container.removeAllViews();
        container.addView(forgetPwdView.getFrameBound());
        Animation loadAnimation = AnimationUtils.loadAnimation(this, DALUtils.getAnimByR(this,"dal_slidein_left"));
        forgetPwdView.getFrameBound().startAnimation(loadAnimation);
        loadAnimation.start();
    }

    private void setHTCustomerLoginView() {
        customerLoginView = new DALCustomerLoginView(this, innerHandler);
        customerLoginView.createView();
        container.removeAllViews();
        container.addView(customerLoginView.getFrameBound());
        Animation loadAnimation = AnimationUtils.loadAnimation(this, DALUtils.getAnimByR(this,"dal_slidein_left"));
        customerLoginView.getFrameBound().startAnimation(loadAnimation);
        loadAnimation.start();
    }

    private void showPrivacyView() {
        // The address is read from a string resource.
        String url = DALUtils.getStringByR(this,"dal_ht_service_terms_url");
        LayoutInflater inflater = getLayoutInflater();
        // The page left from the last visit goes, so that the flipper holds one privacy page.
        if (privacyView != null) {
            mFlipper.removeView(privacyView);
        }
        privacyView = inflater.inflate(DALUtils.getLayoutByR(this,"dal_privacy_view"),null);
        // The back button posts the same code as the back key, so both ways out run the same
        // showPrevious and pop.
        Button backBtn = (Button) privacyView.findViewById(DALUtils.getViewByR(this,"privacy_back_btn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerHandler.sendEmptyMessage(LOGIN_BACK_FROM_PIRVACY);
            }
        });
        WebView privacyWeb = (WebView) privacyView
                .findViewById(DALUtils.getViewByR(this,"privacyWeb"));
        WebSettings settings = privacyWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //以下设置使webview自适应屏幕大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        privacyWeb.loadUrl(url);
        // Adding a view that already has a parent throws IllegalStateException; a freshly inflated
        // view has none. It goes right after the page shown, so that showNext reaches it from either
        // the first login page or the saved-account page.
        if (privacyView.getParent() == null) {
            mFlipper.addView(privacyView, mFlipper.getDisplayedChild() + 1);
        }
        mFlipper.showNext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stack never empties here, since FIRSTLOGIN sits at the bottom and pops happen only
        // when another page is on top.
        if(pageStack.peek()==PAGE.HTCUSTOMER){
            if(customerLoginView!=null) {
                customerLoginView.setAccount();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFlipper != null) {
            // Only the flipper is dropped; the static pageStack and innerHandler keep their values
            // until the next onCreate resets them.
            mFlipper = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is handled here, and it is always consumed, even when the
        // top page has no case, such as NOTFIRSTLOGIN; other events, including the back key's up
        // event, go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (pageStack.size() >= 1) {
                switch (pageStack.peek()) {
                    case HTLOGINFORGET:
                        innerHandler.sendEmptyMessage(LOGIN_BACK_FROM_FORGET_PWD);
                        break;
                    case HTCUSTOMER:
                        innerHandler.sendEmptyMessage(FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN);
                        break;
                    case HTLOGINREGISTER:
                        innerHandler.sendEmptyMessage(LOGIN_BACK_FROM_HT_REGISTER);
                        break;
                    case FIRSTLOGIN:
                        // FIRSTLOGIN is the bottom page, so leaving it closes the screen directly
                        // without posting a message.
                        finish();
                        break;
                    case DALPRIVACY:
                        innerHandler.sendEmptyMessage(LOGIN_BACK_FROM_PIRVACY);
                        break;
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


}
