/*
 * Bridges the game framework's platform base class to an overseas account SDK, Google sign-in and
 * billing, Facebook login, and an advertising tracker. initSDK runs once: it reads the platform
 * parameters, initialises the account SDK, wires its third-party login buttons to Google or
 * Facebook, and then sets up Google billing; init success is reported only when a google_id is
 * present. Every login path builds a parameter map with a from tag and passes it to doLoginVerify,
 * and mLoginFrom records which path is active so onActivityResult knows when to forward to
 * Facebook. A purchase runs from doPay into Google billing and its pay listener, then into
 * doPayVerify. doPayVerify posts the purchase to the server's pay path, consumes it once the
 * server answers with an errno, and reports a success to the tracker.
 */
package com.s.plugin.platform;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.jalmezo.advertise.DALAdvertiseManager;
import com.jalmezo.platform.api.DALOverSeasSDK;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALLoginListener;
import com.jalmezo.platform.listener.DALThirdPartyLoginListener;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALUser;
import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.common.SUtils;
import com.s.core.entity.SError;
import com.s.core.network.SHttpUtils;
import com.s.core.network.SRequestListenner;
import com.s.facebook.HTFaceBook;
import com.s.facebook.HTFaceBookLoginListener;
import com.s.facebook.HTFacebookLoginController;
import com.s.google.HTGoogle;
import com.s.google.HTGoogleAccount;
import com.s.google.HTGoogleLoginListener;
import com.s.google.HTGooglePayInfo;
import com.s.google.HTGooglePayListener;
import com.s.google.pay.util.IabResult;
import com.s.google.pay.util.Purchase;
import com.s.plugin.platform.base.SBasePlatform;
import com.s.plugin.platform.entity.SErrorPlatform;
import com.s.plugin.platform.entity.SPayOrder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class SPlatformWrapper extends SBasePlatform {

    /**
     * Which login path is in progress. onActivityResult forwards results to the Facebook callback
     * manager only while this is FACEBOOK and no user is set.
     */
    LoginFrom mLoginFrom = LoginFrom.None;

    /**
     * Sent as the from value of login, order and pay requests. FROM_GOOGLE is also returned as the
     * platform key.
     */
    private final String FROM_GOOGLE = "google";
    private final String FROM_HEITAO = "heitao";
    private final String FROM_FACEBOOK = "facebook";

    /**
     * Only one dialog is tracked: showProgressDialog replaces this reference and
     * hideProgressDialog clears it.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Holds the same platform parameter object, which is passed to every advertising event call
     * below.
     */
    JSONObject mAdjustJsonObject = null;

    private String mGoogleServerClientId = null;
    private HTGoogle mGoogle = null;

    /**
     * Filled from the platform parameters in initSDK. An empty googleId stops init behind an error
     * dialog.
     */
    String facebookId = "";
    String googleId = "";

    @Override
    protected void initSDK() {
        // doLogin calls initSDK again while init has not succeeded, and this flag turns those
        // later calls into no-ops, including after init stopped on a missing google_id.
        if (this.isDidCallInitSDK) {
            return;
        }
        this.isDidCallInitSDK = true;

        // Logs a Base64 SHA digest of each signing certificate of this package.
        getKeyHash();

        // A missing face_book_id keeps "". getString throws on a missing google_id, which then keeps
        // "", and the empty googleId shows the parameter-error dialog below.
        try {
            facebookId = getPlatformSDKParams().optString("face_book_id", "");
            googleId = getPlatformSDKParams().getString("google_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mAdjustJsonObject = getPlatformSDKParams();
        DALAdvertiseManager.getInstance().onCreate(getActivity());

        // A direction of 1 selects portrait, and any other value selects landscape. Missing keys
        // are passed as empty strings rather than failing here.
        DALOverSeasSDK.getInstance().init(getActivity(),
                SDataCenter.getInstance().getAppInfo().direction == 1 ? DALOverSeasSDK.DALPlatformDirection.Portrait : DALOverSeasSDK.DALPlatformDirection.Landscape,
                getPlatformSDKParams().optString("app_key", ""),
                getPlatformSDKParams().optString("secret_key", ""),
                getPlatformSDKParams().optString("custom_channel_id", ""),
                getAppInfo().marketingArea, getAppInfo().language);
        //设置提示Log
        DALOverSeasSDK.setDebugEnable(SDataCenter.getInstance().isDebug());
        //设置日志输出
        DALOverSeasSDK.setLogEnable(SDataCenter.getInstance().isDebug());

        // Called by the account SDK's login UI when a third-party button is pressed. Each branch
        // runs that provider's login and funnels the account into doLoginVerify with its own from
        // tag.
        DALOverSeasSDK.setThirdPartyLoginListener(new DALThirdPartyLoginListener() {
            @Override
            public void onLoginButtonClicked(HTPLoginFrom Source) {

                switch (Source) {
                    case Google:
                        mLoginFrom = LoginFrom.Google;
                        mGoogle.login(new HTGoogleLoginListener() {
                            @Override
                            public void onHTGoogleLoginFailed(SError Error) {
                                // A Google login failure is only logged; no login failure is
                                // reported to the game from here.
                                SLog.e("google login fail. error=" + Error.toString());
                            }

                            @Override
                            public void onHTGoogleLoginCompleted(HTGoogleAccount Account) {
                                SLog.i("google login succeed. account=" + Account.toString());
                                mLoginFrom = LoginFrom.Google;

                                // The verification payload is the Google account id, account name,
                                // access token and id token, tagged google.
                                Map params = new HashMap();
                                params.put("id", Account.id);
                                params.put("account_name", Account.accountName);
                                params.put("access_token", Account.accessToken);
                                params.put("id_token", Account.idToken);
                                params.put("from", FROM_GOOGLE);

                                doLoginVerify(params);
                            }
                        });
                        break;
                    case FackBook:
                        mLoginFrom = LoginFrom.FACEBOOK;
                        // The listener is set before login starts, and the Facebook result returns
                        // through onActivityResult while mLoginFrom is FACEBOOK.
                        HTFaceBook.getInstance().setLoginListener(new HTFaceBookLoginListener() {
                            @Override
                            public void onHTFaceBookLoginFailed(String Error) {
                                SLog.e("face login fail. error=" + Error.toString());
                            }

                            @Override
                            public void onHTFaceBookLoginCompleted(JSONObject info, String AccessToken) {
                                mLoginFrom = LoginFrom.FACEBOOK;

                                // Profile fields are read with optString, so a missing id, name or
                                // email is sent as an empty string.
                                Map params = new HashMap();
                                params.put("id", info.optString("id"));
                                params.put("account_name", info.optString("name"));
                                params.put("access_token", AccessToken);
                                params.put("email", info.optString("email"));
                                params.put("from", FROM_FACEBOOK);

                                doLoginVerify(params);
                            }

                            @Override
                            public void onHTFaceBookLoginCancel(String Error) {
                                SLog.e("face login fail. error=" + Error.toString());
                            }
                        });

                        HTFacebookLoginController.getInstance().login(getActivity());
                        break;
                }
            }
        });
        // Without a Google client id, neither sign-in nor billing is set up. Tapping the dialog
        // exits the platform, and doInitSDKSuccess is never reached.
        if (googleId.isEmpty()) {
            DALUtils.doShowDialog(getActivity(), DALUtils.getStringByR("s_param_error"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doPlatformExit();
                }
            });
            return;
        }
        mGoogleServerClientId = googleId;
        mGoogle = HTGoogle.getInstance();
        mGoogle.init(getActivity(), mGoogleServerClientId);
        // There are three billing outcomes. A completed purchase is verified unless its result
        // failed. A failure is reported to the game and shown as a toast. A purchase found by a
        // query is verified without checking the result.
        mGoogle.initGooglePay(getActivity(), getPlatformSDKParams().optString("pay_key"), new HTGooglePayListener() {
            @Override
            public void onHTGooglePayCompleted(IabResult result, Purchase purchase) {
                hideProgressDialog();
                // A failed result only closes the dialog; no pay failure is reported from this
                // branch.
                if (result.isFailure()) return;

                doPayVerify(purchase);
            }

            @Override
            public void onHTGooglePayFailed(SError error) {
                doPayFailure(SErrorPlatform.getPayError(error.message));
                hideProgressDialog();
                SUtils.showToast(getActivity(), error.message);
            }

            @Override
            public void onGooglePayQueryCompleted(IabResult result, Purchase purchase) {
                hideProgressDialog();
                doPayVerify(purchase);
            }
        });
        // Reached only when google_id was present and billing was set up, which lets a waiting
        // login proceed.
        this.doInitSDKSuccess();
    }

    @Override
    protected void doPlatformAntiAddiction() {
    }

    @Override
    public void doLogin() {
        super.doLogin();

        this.isDidCallLogin = true;
        // If init has not succeeded, this call only runs initSDK and returns; the login starts when
        // init succeeds. Before the plugin has its activity (SYSDK.init still waiting), the
        // plugin's own init runs initSDK.
        if (!this.isInitSucceed) {
            if (null != getActivity()) {
                this.initSDK();
            }
            return;
        }
        // Logs in through the account SDK. On success the SDK's uid, token and time are sent for
        // server verification, tagged FROM_HEITAO.
        DALOverSeasSDK.getInstance().doLogin(new DALLoginListener() {
            @Override
            public void onLoginFailed(DALError Error) {
                SLog.e("登录失败，" + Error.message);
                doLoginFailure(SErrorPlatform.getLoginFailure());
            }

            @Override
            public void onLoginCompleted(DALUser DALUser) {
                SLog.i("登录成功，uid=" + DALUser.userId);
                mLoginFrom = LoginFrom.HeiTao;
                Map params = new HashMap();
                params.put("uid", DALUser.userId);
                params.put("token", DALUser.token);
                params.put("time", DALUser.time);
                params.put("from", FROM_HEITAO);
                doLoginVerify(params);
            }
        });
    }

    @Override
    public void doAccountSwitch() {
        super.doAccountSwitch();
        // Posts to the UI thread, where the logout is reported to the game before the SDK's
        // account switch starts.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doAccountSwitchLogoutSuccess();
                DALOverSeasSDK.getInstance().doSwitchAccount();
            }
        });
    }

    /**
     * Set to the game's order id in doPay. doPayVerify then replaces it with the purchase's
     * developer payload, and that value is what the tracker receives.
     */
    private String orderId;

    @Override
    protected void doPay(SPayOrder payOrder) {
        this.orderId = payOrder.orderId;
        // The dialog stays up until a billing listener, or onActivityResult with the purchase
        // request code, hides it.
        showProgressDialog(DALUtils.getStringByR("s_purchase_processing"));
        HTGooglePayInfo pay_info = new HTGooglePayInfo();
        try {
            // sku, type and amount come from the order's SDK data. A missing key throws, and the
            // fields after it stay unset.
            pay_info.sku = payOrder.jsonSDK.getString("sku");
            pay_info.type = payOrder.jsonSDK.getInt("type");
            pay_info.amount = payOrder.jsonSDK.getInt("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGoogle.pay(pay_info,orderId);
    }

    @Override
    protected Map<String, String> getCreatePayOrderParams() {
        Map<String, String> params = super.getCreatePayOrderParams();
        // Adds FROM_GOOGLE to the base order parameters, so the server sees a Google billing
        // order.
        params.put("from", FROM_GOOGLE);
        return params;
    }

    @Override
    public String getPlatformKey() {
        return FROM_GOOGLE;
    }

    @Override
    public String getPlatformSDKVersion() {
        return "4.1";
    }

    @Override
    public Map<String, String> getCustomRequestParams() {
        Map<String, String> params = new HashMap<>();
        // Sends the app_key parameter under the name appkey, or an empty string if the parameter
        // is absent.
        params.put("appkey", getPlatformSDKParams().optString("app_key", ""));
        return params;
    }

    @Override
    public void doExit() {
        super.doExit();
        doGameExit();
    }

    @Override
    public void setRoleInfo(Map<String, String> roleInfo) {
        super.setRoleInfo(roleInfo);

        // Only new roles are reported. The role map is copied into a raw map, the user id is
        // added, and the result goes to the tracker's onCreateRole.
        if (this.roleInfo.isNewRole) {
            HashMap config = new HashMap<>();
            for (Map.Entry<String, String> entry : roleInfo.entrySet()) {
                config.put(entry.getKey(), entry.getValue());
            }
            config.put("userid", user.userId);
            DALAdvertiseManager.getInstance().onCreateRole(mAdjustJsonObject, config);
        }
    }

    @Override
    public void onRoleLevelUpgrade(int newLevel) {
        super.onRoleLevelUpgrade(newLevel);
        // The level-up event carries the new level and the user id and goes to the tracker's
        // onFinishGuird.
        HashMap<String, Object> params = new HashMap<>();
        params.put("newLevel", newLevel);
        params.put("userid", user.userId);
        DALAdvertiseManager.getInstance().onFinishGuird(mAdjustJsonObject, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DALAdvertiseManager.getInstance().onPause(getActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DALAdvertiseManager.getInstance().onResume(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mGoogle stays null when init stopped on a missing google_id.
        if (null != mGoogle) {
            mGoogle.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook results are forwarded only during a Facebook login that has not yet produced a
        // user. Any exception from the callback manager counts as a login failure.
        if (mLoginFrom == LoginFrom.FACEBOOK && null == this.getUser()) {
            try {
                HTFacebookLoginController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                doLoginFailure(SErrorPlatform.getLoginFailure());
            }
        }

        // Every activity result reaches the Google helper, whatever its request code.
        mGoogle.onActivityResult(requestCode, resultCode, data);

        // request code of the Google purchase flow
        if (HTGoogle.RC_REQUEST == requestCode) {
            // Closes the purchase dialog when the purchase flow returns, whatever the result code.
            hideProgressDialog();
        }
    }

    private void getKeyHash() {
        try {
            PackageInfo info = null;
            // The GET_SIGNATURES flag fills info.signatures with the package's signing
            // certificates.
            info = getActivity().getPackageManager().getPackageInfo("" + getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature, so each logged hash covers exactly
                // one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());
                SLog.i("KeyHash=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SLog.e("NameNotFoundException e=" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            SLog.e("NoSuchAlgorithmException e=" + e.toString());
        }
    }

    private void showProgressDialog(String message) {
        // Neither the back key nor an outside touch can cancel the dialog, so only
        // hideProgressDialog closes it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog is showing, so several paths can call it for the same
        // purchase.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    private void doPayVerify(final Purchase purchase) {
        // Opens a new dialog after the pay listener has hidden the billing one; either request
        // callback closes it.
        showProgressDialog(DALUtils.getStringByR(getActivity(), "s_verify_payment_result"));

        // The purchase's developer payload becomes the order number. A purchase found by a query
        // is therefore verified against the order it carries, not against the last doPay call.
        orderId =getSafetyValue( purchase.getDeveloperPayload());
        Map params = new HashMap();
        params.put("from", FROM_GOOGLE);
        // Every field goes through getSafetyValue, so a null purchase field is sent as an empty
        // string.
        params.put("developer_payload", getSafetyValue(purchase.getDeveloperPayload()));
        params.put("item_type",  getSafetyValue(purchase.getItemType()));
        params.put("order_id", getSafetyValue(purchase.getOrderId()));
        params.put("original_json", getSafetyValue(purchase.getOriginalJson()));
        params.put("package_name", getSafetyValue(purchase.getPackageName()));
        params.put("signature", getSafetyValue(purchase.getSignature()));
        params.put("sku", getSafetyValue(purchase.getSku()));
        params.put("token", getSafetyValue(purchase.getToken()));
        params.put("purchase_state", getSafetyValue(purchase.getPurchaseState() + ""));
        params.put("purchase_time", getSafetyValue(purchase.getPurchaseTime()+""));
        params.put("order_number", getSafetyValue(orderId));
        SHttpUtils.requestWithPath(getActivity(), 2, "pay", params, new SRequestListenner() {
            @Override
            public void onSuccess(String response) {
                hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // -1 stands for a response that has no errno.
                    int errno = jsonObject.optInt("errno", -1);

                    // Any errno, success or not, consumes the purchase; only a response without
                    // errno leaves it unconsumed. For example, errno 0 or 5 consumes it, while a
                    // missing errno does not.
                    if (errno != -1) {
                        HTGoogle.getInstance().consume(purchase);
                    }

                    String errmsg = jsonObject.optString("errmsg", null);

                    JSONObject data = new JSONObject();
                    // data defaults to an empty object, so the amount below falls back to 0.
                    if (jsonObject.has("data"))
                        data = jsonObject.getJSONObject("data");

                    if (errno == 0) {
                        doPaySuccess();
                        String currency;
                        // The currency follows the marketing area: 1 gives TWD, 2 gives KRW, and
                        // anything else gives USD, so area 3 reports USD.
                        switch (getAppInfo().marketingArea) {
                            case 1:
                                currency = "TWD";
                                break;
                            case 2:
                                currency = "KRW";
                                break;
                            default:
                                currency = "USD";
                                break;
                        }
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("currency", currency);
                        // The amount is taken from the server's data, not from the purchase, and
                        // is 0 when missing.
                        params.put("amount", data.optDouble("amount", 0));
                        params.put("orderID", orderId);
                        params.put("payType", "googlePay");
                        SLog.i("支付成功，amount=" + data.optDouble("amount", 0));
                        DALAdvertiseManager.getInstance().onPay(mAdjustJsonObject, params);
                    } else {
                        // A missing errno (-1) also lands here, with errmsg null when the response
                        // has none.
                        SLog.e("支付失败，error=" + errmsg);
                        doPayFailure(SErrorPlatform.getPayError(errmsg));
                    }
                } catch (Exception e) {
                    SLog.e("支付解析失败，error=" + e.toString());
                    doPayFailure(SErrorPlatform.getPayError(e.toString()));

                    // After a parse error, mGoogle.purchase() is called again while the helper's
                    // isPaying flag is still set.
                    if (mGoogle.isPaying) {
                        mGoogle.purchase();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                hideProgressDialog();
                doPayFailure(SErrorPlatform.getPayError(error));

                // A failed request follows the same path as a parse error: the game gets a pay
                // failure, and purchase() is called while isPaying is set.
                if (mGoogle.isPaying) {
                    mGoogle.purchase();
                }
            }
        }, true);
    }

    /**
     * Maps null to an empty string so the request parameters never hold null.
     */
    private String getSafetyValue(String value){
        return value == null ? "" : value;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Model Define
    ///////////////////////////////////////////////////////////////////////////
    enum LoginFrom {
        /**
         * The initial value, before any login path has started.
         */
        None,
        Google,
        /**
         * Login through the account SDK's own doLogin.
         */
        HeiTao,
        FACEBOOK,
    }
}
