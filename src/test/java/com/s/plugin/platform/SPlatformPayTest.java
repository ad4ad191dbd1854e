/*
 * Drives the pay flow end to end under Robolectric. Each test logs in by calling the DAL login
 * listener, then calls doPay by reflection through SYSDKPlatform with a fixed product map. The
 * game's callbacks are read back from TestSupport's report list. StandInServer.orders,
 * IabHelper.consumed and the Adjust, Facebook, AppsFlyer and Kochava event lists record what the
 * plugin did, and all of them are static and shared across tests. So clearRecords empties them
 * before each test and unpaidAgain resets the purchase answer after it. Setting
 * IabHelper.sPaidAnswerForTests before pay makes the purchase come back paid; when it is left
 * null, as in the first test, the purchase fails.
 */
package com.s.plugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.model.DALUser;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.Feature;
import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.core.entity.SError;
import com.s.google.HTGoogle;
import com.s.google.HTGooglePayInfo;
import com.s.google.HTGooglePayListener;
import com.s.google.pay.util.IabHelper;
import com.s.google.pay.util.IabResult;
import com.s.google.pay.util.Purchase;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game pays after login; the order, the Google purchase (stand-in), the verify and the reports. */
@RunWith(RobolectricTestRunner.class)
public class SPlatformPayTest {

    /**
     * Runs before every test because these records are static and keep earlier tests' entries.
     * Without the clear, the iterator().next() on orders and the last-index lookups on the event
     * lists could pick up another test's data.
     */
    @Before
    public void clearRecords() {
        StandInServer.orders.clear();
        IabHelper.consumed.clear();
        Adjust.trackedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        AppsFlyerLib.loggedEvents.clear();
        Feature.standardEvents.clear();
    }

    @After
    public void unpaidAgain() {
        // Resetting after each test keeps a paid answer set in one test from turning a later
        // test's purchase into a paid one.
        IabHelper.sPaidAnswerForTests = null;
    }

    @Test
    public void payAnsweredUnpaidReportsFailure() {
        login();
        pay("gold_100");

        // pay returns before the order and purchase have finished, so the test waits until the
        // failure report appears.
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_PAY_FAILURE));
        assertEquals("onCallBack action=8, result={code=-200, message=The purchase failed.}", last());
        // Exactly one order exists at this point. It keeps the sku and the price passed to pay,
        // and paid is 0 because the server never marked it paid.
        Map<String, String> order = StandInServer.orders.values().iterator().next();
        assertEquals("gold_100 4.99 0", order.get("sku") + " " + order.get("amount") + " " + order.get("paid"));
        // A failed purchase leaves nothing consumed and no success report.
        assertTrue(IabHelper.consumed.isEmpty());
        assertFalse(TestSupport.reported(SConsts.ACTION_PAY_SUCCESS));
    }

    @Test
    public void orderWithoutSkuOrRechargeClosedReportsFailure() {
        login();
        // An empty productId makes doPay report failure with the params-error message.
        pay("");
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_PAY_FAILURE));
        assertEquals("onCallBack action=8, result={code=-200, message=pay params error}", last());

        // Sets the server's next order answer to an error with errno 30010, a title and an errmsg,
        // which the plugin shows in a dialog.
        StandInServer.nextAnswer.put("order", "{\"errno\":30010,\"errmsg\":\"Recharge is closed\",\"title\":\"Notice\",\"data\":{}}");
        pay("gold_100");
        // The test waits for a dialog carrying this exact message, not just any dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Recharge is closed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle());
        // Before the button is clicked, only the -200 prefix of the last report is checked.
        // Clicking the positive button then leads to a report carrying the server's errno and
        // errmsg.
        assertTrue(last().startsWith("onCallBack action=8, result={code=-200,"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> last().equals("onCallBack action=8, result={code=30010, message=Recharge is closed}"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        login();
        // marketingArea is set after login and before pay. With it at 2, every tracker event below
        // carries KRW, while the amount stays at the product price of 4.99.
        SDataCenter.getInstance().getAppInfo().marketingArea = 2;
        // Makes the purchase come back paid. The JSON echoes the sku and the developer payload the
        // plugin passed, and the token is built from that payload, which ties each purchase to the
        // order it was started for.
        IabHelper.sPaidAnswerForTests = (itemType, sku, payload) -> "{\"orderId\":\"GPA.1\",\"packageName\":\"com.wudi.bt\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"token-" + payload + "\"}";
        pay("gold_100");

        // The test waits until both the success report and the single consumed purchase are
        // present before checking anything.
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_PAY_SUCCESS) && IabHelper.consumed.size() == 1);
        // The consumed purchase's developer payload is the order number, which is the key of
        // StandInServer.orders. A paid value of 1 shows the server verified the purchase.
        String orderNo = IabHelper.consumed.get(0).getDeveloperPayload();
        assertEquals("1", StandInServer.orders.get(orderNo).get("paid"));
        // Each tracker's last event is checked: Adjust with event token bt0pay, Facebook's
        // fb_mobile_purchase, Kochava's standard event and AppsFlyer's af_purchase. All of them
        // carry revenue 4.99 and currency KRW.
        AdjustEvent adjust = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("bt0pay 4.99 KRW", adjust.eventToken + " " + adjust.revenue + " " + adjust.currency);
        AppEventsLogger.LoggedEvent facebook = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
        assertEquals("fb_mobile_purchase 4.99 KRW", facebook.name + " " + facebook.valueToSum + " " + facebook.parameters.getString("fb_currency"));
        EventParameters kochava = Feature.standardEvents.get(Feature.standardEvents.size() - 1);
        assertEquals("4.99 KRW", kochava.price + " " + kochava.currency);
        Map.Entry<String, Map<String, Object>> appsFlyer = AppsFlyerLib.loggedEvents.get(AppsFlyerLib.loggedEvents.size() - 1);
        assertEquals("af_purchase 4.99 KRW", appsFlyer.getKey() + " " + appsFlyer.getValue().get("af_revenue") + " " + appsFlyer.getValue().get("af_currency"));

        // The server refuses a purchase that is not in the purchased state (1: cancelled).
        IabHelper.sPaidAnswerForTests = (itemType, sku, payload) -> "{\"orderId\":\"GPA.2\",\"productId\":\"" + sku
                + "\",\"purchaseState\":1,\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"token-2\"}";
        // The second pay starts a new order. Its purchase is refused at verify, so the mismatch
        // failure is reported.
        pay("gold_100");
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_PAY_FAILURE));
        assertEquals("onCallBack action=8, result={code=-200, message=purchase does not match the order}", last());
        // Across both pays, exactly one report starts with the action=7 prefix, so the refused
        // purchase added no second one.
        assertEquals(1, count(TestSupport.reports(), "onCallBack action=7,"));
    }

    /** Billing set up again after onDestroy reaches the purchase; a failed inventory query ends the pending pay with a failure. */
    @Test
    public void billingSetUpAgainAndInventoryQueryFailing() throws Exception {
        TerransForce game = login();
        HTGoogle google = HTGoogle.getInstance();
        // After onDestroy, initGooglePay must run again with a listener before pay can reach the
        // purchase. This listener records every message it hears.
        google.onDestroy();
        List<String> heard = new ArrayList<String>();
        google.initGooglePay(game, "bt_google_play_key", new HTGooglePayListener() {
            public void onHTGooglePayCompleted(IabResult result, Purchase purchase) {
                heard.add(result.getMessage());
            }

            public void onHTGooglePayFailed(SError error) {
                heard.add(error.message);
            }

            public void onGooglePayQueryCompleted(IabResult result, Purchase purchase) {
                heard.add("owned " + purchase.getSku());
            }
        });
        // Runs the main looper's pending tasks so the billing setup is done before pay is called.
        shadowOf(Looper.getMainLooper()).idle();
        HTGooglePayInfo info = new HTGooglePayInfo();
        info.sku = "gold_100";
        // No paid answer is set, so the purchase fails and the listener hears the purchase-failed
        // message.
        google.pay(info, "order-1");
        TestSupport.waitFor(() -> heard.size() == 1);
        assertEquals("The purchase failed.", heard.get(0));

        // The billing service answers the inventory query with a failure.
        Field query = HTGoogle.class.getDeclaredField("queryInventoryFinishedListener");
        query.setAccessible(true);
        IabHelper.QueryInventoryFinishedListener answer = (IabHelper.QueryInventoryFinishedListener) query.get(google);
        query.set(google, (IabHelper.QueryInventoryFinishedListener) (result, inventory) ->
                answer.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory"), null));
        google.pay(info, "order-2");
        TestSupport.waitFor(() -> heard.size() == 2);
        // The failure message joins a fixed prefix to the IabResult's message.
        assertEquals("Failed to query inventory: Error refreshing inventory", heard.get(1));
    }

    /** Starts the game and logs in the way the DAL screens end: their user goes to the platform's login listener. */
    private static TerransForce login() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        SYSDKPlatform.getInstance().callFunction("doLogin");
        DALUser user = new DALUser();
        user.userId = "7001";
        user.token = "dal-token-7001";
        user.time = "1700000000";
        // Registers the token under the user id on the server before the listener is called,
        // because the login that follows is checked against it.
        StandInServer.dalTokens.put(user.userId, user.token);
        DALDataCenter.getInstance().mLoginListener.onLoginCompleted(user);
        // login returns only after login success is reported, so every pay afterwards runs with a
        // logged-in user.
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
        return game;
    }

    /** What the game hands to doPay: the role and the product (price 4.99, one item). */
    private static void pay(String productId) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("roleId", "r1");
        info.put("roleName", "hero");
        info.put("roleLevel", "12");
        info.put("roleVipLevel", "1");
        info.put("zoneId", "s1");
        info.put("zoneName", "zone one");
        info.put("balance", "0");
        info.put("partyName", "party");
        // productId is the only field the tests vary; an empty string is the params-error case.
        info.put("productId", productId);
        info.put("productName", "100 gold");
        info.put("productDesc", "a bag of gold");
        info.put("productPrice", "4.99");
        info.put("productCount", "1");
        info.put("productType", "0");
        info.put("coinRate", "100");
        info.put("coinName", "gold");
        info.put("extendInfo", "ext");
        SYSDKPlatform platform = SYSDKPlatform.getInstance();
        // getMethod finds doPay by its single Map parameter, and callFunction invokes it with this
        // map.
        platform.callFunction(platform.getMethod("doPay", Map.class), info);
    }

    private static String last() {
        List<String> reports = TestSupport.reports();
        // Reports are kept in call order, so the last one is the newest callback. This call throws
        // when nothing was reported.
        return reports.get(reports.size() - 1);
    }

    /**
     * Counts the reports that start with the prefix. The trailing comma that callers pass keeps
     * action=7 from also matching action=70 and similar.
     */
    private static int count(List<String> reports, String prefix) {
        int n = 0;
        for (String report : reports) {
            if (report.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
