/*
 * Wraps Google Sign-In and in-app billing (through IabHelper) in one lazily created instance that
 * the host Activity drives. Sign-in builds a client in init, launches its intent in login, and
 * reads the account in onActivityResult, which the host must call for every result. Billing starts
 * with initGooglePay, which sets up the helper. Each pay call then queries the inventory: owned
 * purchases are handed to the pay listener, and an empty inventory launches the purchase flow. A
 * successful consume relaunches a purchase that is still pending. The mContext, isPaying,
 * mGooglePayInfo and orderId fields carry state between these asynchronous callbacks, and
 * onDestroy tears the billing side down.
 */
package com.s.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.jalmezo.platform.common.DALUtils;
import com.s.core.common.SLog;
import com.s.core.entity.SError;
import com.s.google.pay.util.IabBroadcastReceiver;
import com.s.google.pay.util.IabHelper;
import com.s.google.pay.util.IabResult;
import com.s.google.pay.util.Inventory;
import com.s.google.pay.util.Purchase;
import com.s.plugin.platform.entity.SErrorPlatform;

import java.util.List;

public class HTGoogle {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HTGoogle mGoogle = null;
    /**
     * Set by init and initGooglePay; login and purchase cast it to Activity, so there it must be
     * an Activity or a ClassCastException follows.
     */
    private Context mContext = null;
    private String TAG = "Google Pay";
    /**
     * Request code for the sign-in intent, checked in onActivityResult to pick out the sign-in
     * result.
     */
    private static final int RC_SIGN_IN = 1001;

    private HTGoogleLoginListener mLoginListener = null;

    GoogleSignInClient mGoogleApiClient;
    private HTGooglePayListener mPayListener = null;

    private String mBase64EncodedPublicKey = null;
    /**
     * Becomes true only when the asynchronous setup reports success, and onDestroy resets it; pay
     * and queryPurchase start setup while it is false.
     */
    private boolean mIsSetupIABHelper = false;
    /**
     * Tracks whether mBroadcastReceiver is registered, so setup registers it at most once and
     * onDestroy unregisters it only when needed.
     */
    public boolean mIsBroadcastReceiverRegister = false;
    // payinfo
    HTGooglePayInfo mGooglePayInfo;
    // IAB Helper
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    Inventory mInventory;

    /**
     * True while a pay request waits for its purchase flow to launch; purchase() clears it before
     * launching. The query and consume callbacks read it to decide whether to launch, and the
     * error paths read it so that a failure is reported once.
     */
    public boolean isPaying = true;

    /**
     * Request code given to the helper with every purchase and subscription launch.
     */
    public static final int RC_REQUEST = 10001; // arbitrary number to identify request

    public static HTGoogle getInstance() {
        if (null == mGoogle) {
            mGoogle = new HTGoogle();
        }

        return mGoogle;
    }

    /**
     * Asks for email, an ID token for the given server client ID, the id and the profile; this
     * must run before login, which uses mGoogleApiClient.
     */
    public void init(Context context, String serverClientId) {
        mContext = context;

        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .requestId()
                .requestProfile()
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(context, googleSignInOptions);
    }

    /**
     * The key must be non-empty here, because setupIABHelper returns without creating a helper
     * when it is empty.
     */
    public void initGooglePay(Context context, String pubKey, HTGooglePayListener listener) {
        mContext = context;
        mBase64EncodedPublicKey = pubKey;
        mPayListener = listener;
        setupIABHelper();
    }

    /**
     * Only starts the sign-in activity on the UI thread; the outcome reaches the listener later,
     * when the host forwards the result to onActivityResult.
     */
    public void login(HTGoogleLoginListener listener) {
        mLoginListener = listener;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = mGoogleApiClient.getSignInIntent();
                ((Activity) mContext).startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    /**
     * Stores the request and marks it pending. If setup has not succeeded, it restarts setup and
     * reports failure at once. Otherwise it checks the SKU and queries the inventory, and the
     * inventory callback decides whether to launch.
     */
    public void pay (HTGooglePayInfo payInfo, String orderId) {
        mGooglePayInfo = payInfo;
        this.orderId = orderId;
        isPaying = true;

        if (!mIsSetupIABHelper) {
            setupIABHelper();
            // The request stays pending here, so if the setup just started succeeds, its
            // queryPurchase can still launch this purchase after the failure has been reported.
            doPayFailed(SErrorPlatform.getPayError("pay init failed"));
            return ;
        }

        if(null == mHelper || null == mGooglePayInfo || mGooglePayInfo.sku == null || mGooglePayInfo.sku.isEmpty()) {
            SLog.e("IAB helper or SKU is null");
            doPayFailed(SErrorPlatform.getPayError("pay params error"));
            return ;
        }

        queryPurchase();
    }

    /**
     * Order id from the last pay call; purchase() does nothing while it is empty and passes it to
     * the launch methods with the SKU.
     */
    String orderId = "";

    public void purchase() {


        // Returns silently when no pay call has supplied both an order id and pay info.
        if (mGooglePayInfo == null || TextUtils.isEmpty(orderId)) return;

        // Cleared before the launch so that later query or consume callbacks do not launch the
        // same purchase again.
        isPaying = false;

        SLog.e( "type："+mGooglePayInfo.type + ", sku: " + mGooglePayInfo.sku  + ", orderId: " + orderId);


        // Ends any pending helper operation so that the launch below is not refused because of it.
        if(mHelper.mAsyncInProgress) {
            mHelper.flagEndAsync();
        }

        // Type 0 launches a one-time in-app purchase; 1 and every other value, for example 2,
        // launch a subscription.
        switch(mGooglePayInfo.type) {
            case 0: // 内购
                try {
                    mHelper.launchPurchaseFlow((Activity) mContext, mGooglePayInfo.sku, RC_REQUEST,
                            mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    SLog.e( "Error launching purchase flow. Another async operation in progress.");
                    // Only this branch reports a launch failure to the pay listener; the
                    // subscription branches only log it.
                    doPayFailed(SErrorPlatform.getPayError("Error launching purchase flow. Another async operation in progress."));
                    e.printStackTrace();
                }
                break;
            case 1: // 订阅
                try {
                    mHelper.launchSubscriptionPurchaseFlow((Activity) mContext, mGooglePayInfo.sku, RC_REQUEST,
                            mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    SLog.e("Error launching purchase flow. Another async operation in progress.");
                    e.printStackTrace();
                }
                break;
            default: // 订阅
                try {
                    mHelper.launchSubscriptionPurchaseFlow((Activity) mContext, mGooglePayInfo.sku, RC_REQUEST,
                            mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sign-in counts as successful only when an account with a non-empty ID token comes back. The
     * account is built from the email and the ID token, with id and accessToken set to empty
     * strings.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (null == account || TextUtils.isEmpty(account.getIdToken())) {
                    SLog.e("GoogleSignInResult is fail id token is null");
                    doLoginFailed(null);
                } else {
                    HTGoogleAccount userInfo = new HTGoogleAccount();
                    userInfo.id = "";
                    userInfo.accountName = account.getEmail();
                    userInfo.accessToken = "";
                    userInfo.idToken = account.getIdToken();
                    doLoginSucceed(userInfo);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                doLoginFailed(null);
            }
        }

        // Every result, including the sign-in one, goes to the helper once it exists, so purchase
        // results reach it through this method.
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void doLoginSucceed(HTGoogleAccount account) {
        if (null == mLoginListener) {
            SLog.e("login listener is null in HTGoogle");
            return;
        }

        mLoginListener.onHTGoogleLoginCompleted(account);
    }

    /**
     * With no listener the result is dropped after logging; a null error becomes the generic login
     * failure.
     */
    private void doLoginFailed(SError error) {
        if (null == mLoginListener) {
            SLog.e("login listener is null in HTGoogle");
            return;
        }

        if (null == error) {
            error = SErrorPlatform.getLoginFailure();
        }

        mLoginListener.onHTGoogleLoginFailed(error);
    }

    /**
     * pay
     */

        private void setupIABHelper() {
            // Without a key, or after setup has succeeded, there is nothing to do.
            if (TextUtils.isEmpty(mBase64EncodedPublicKey)) {
                SLog.e( "Creating IAB helper error. base64EncodedPublicKey is null");
                return;
            }

            if (mIsSetupIABHelper)
            {
                return;
            }

            SLog.d("Creating IAB helper. pay_key=" + mBase64EncodedPublicKey);
            mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(false);

            SLog.d("Starting setup.");
            // Setup finishes asynchronously. On success the callback registers the purchase-update
            // receiver once and queries the inventory.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // A failed setup leaves the flag false, so the next pay or queryPurchase call
                    // tries setup again.
                    mIsSetupIABHelper = result.isSuccess();

                    if (!mIsSetupIABHelper) {
                        // Oh noes, there was a problem.
                        SLog.e("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Dynamically register for broadcast messages about updated purchases.
                    // The receiver must be registered after IabHelper is set up.
                    if (!mIsBroadcastReceiverRegister) {
                        // A received broadcast only sets the registration flag; it does not query
                        // the inventory again.
                        mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                            public void receivedBroadcast() {
                                // Received a broadcast notification that the inventory of items has changed
                                mIsBroadcastReceiverRegister = true;
                            }
                        });
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
                        mIsBroadcastReceiverRegister = true;

                    }

                    Log.d(TAG, "Setup successful. Querying inventory.");
                        // This query also serves a pay call that arrived while setup was still
                        // running.
                        queryPurchase();
                    }
            });
        }

    /**
     * Unregisters the receiver and disposes the helper; callbacks still in flight then see a null
     * mHelper and return. The key and listeners are kept, so the next pay call sets everything up
     * again.
     */
    public void onDestroy() {
        if (mIsBroadcastReceiverRegister){
            mContext.unregisterReceiver(mBroadcastReceiver);
            mIsBroadcastReceiverRegister = false;
        }
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
        {
            mHelper.disposeWhenFinished();
            mHelper = null;
            mIsSetupIABHelper = false;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // The last non-null inventory is cached for consume, which removes SKUs from it.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (null != inventory )
            {
                mInventory = inventory;
            }
            SLog.d("Query inventory finished. result:" + result + ",inventory:" + mInventory);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // A failure reaches the pay listener only while a pay request is pending, and clearing
            // isPaying keeps it to one report.
            if (result.isFailure()) {
                SLog.e("Failed to query inventory: " + result);
                if (isPaying && null != mGooglePayInfo) {
                    isPaying = false;
                    doPayFailed(SErrorPlatform.getPayError("Failed to query inventory: " + result.getMessage()));
                }
                return;
            }

            SLog.d("Query inventory was successful.");
            List<Purchase> purchases = inventory.getAllPurchases();



            // Each owned purchase goes to the listener and nothing is launched; for example, two
            // owned purchases give two query callbacks. A launch waits for a consume whose success
            // callback finds isPaying still true.
            if (null != purchases && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    SLog.d("We have " + purchase.getDeveloperPayload() + ". Consuming it.");
                    doQuerySucceed(result, purchase);

                }
            } else if (isPaying) {
                // Launches only when nothing is owned and a pay request is pending.
                purchase();
            }

            SLog.d("Initial inventory query finished.");
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);


            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A successful consume launches the pending purchase; a failed one is only logged and
            // the pay listener is not told.
            if (result.isSuccess()) {
                SLog.d("Consumption successful. Provisioning.");

                if (isPaying) {
                    purchase();
                }
            }
            else {
                SLog.e("Error while consuming: " + result);
            }

            SLog.d("End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SLog.d( "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failure is reported with the localized string resource s_purchase_failed; on
            // success the purchase goes to the pay listener.
            if (result.isFailure()) {
                SLog.e( "Error purchasing: " + result);

                // 支付失败，结束流程
                doPayFailed(SErrorPlatform.getPayError(DALUtils.getStringByR("s_purchase_failed")));
                return;
            }

            SLog.d("Purchase successful.");
            doPaySucceed(result, purchase);
        }
    };

    /**
     * Without a finished setup, this starts setup and returns; the setup callback calls this
     * method again on success. Otherwise it queries asynchronously, and a busy helper fails a
     * pending pay request.
     */
    public void queryPurchase() {
        if (!mIsSetupIABHelper) {
            setupIABHelper();
            return;
        }

            try {
                mHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                SLog.e("Error querying inventory. Another async operation in progress.");
                if (isPaying && null != mGooglePayInfo) {
                    isPaying = false;
                    doPayFailed(SErrorPlatform.getPayError("Error querying inventory. Another async operation in progress."));
                }
            }

    }

    /**
     * Removes the SKU from the cached inventory, ends any pending helper operation, then consumes
     * asynchronously with the result going to mConsumeFinishedListener. It does nothing once
     * onDestroy has cleared the helper, and a busy-helper exception is only printed.
     */
    public void consume(Purchase purchase) {

        if (mHelper != null) {
            if (null != mInventory) {
                mInventory.erasePurchase(purchase.getSku());
            }

            if(mHelper.mAsyncInProgress) {
                mHelper.flagEndAsync();
            }

            try {

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * These callbacks drop the result after logging when no pay listener has been given.
     */
    private void doQuerySucceed(IabResult code, Purchase purchase) {
        if(null == mPayListener) {
            SLog.e("pay listener is null in HTGoogle");
            return;
        }

        mPayListener.onGooglePayQueryCompleted(code, purchase);
    }

    private void doPaySucceed(IabResult code, Purchase purchase) {
        if(null == mPayListener) {
            SLog.e("pay listener is null in HTGoogle");
            return;
        }

        mPayListener.onHTGooglePayCompleted(code, purchase);
    }

    private void doPayFailed(SError error) {
        if(null == mPayListener) {
            SLog.e("pay listener is null in HTGoogle");
            return;
        }

        // A null error becomes the localized s_purchase_failed message.
        if (null == error) {
            error = SErrorPlatform.getPayError(DALUtils.getStringByR("s_purchase_failed"));
        }

        mPayListener.onHTGooglePayFailed(error);
    }


}
