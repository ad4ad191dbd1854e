/*
 * Robolectric tests that drive the game through TestSupport and the platform module. They then
 * read the static records kept by the Adjust, Kochava, Facebook and AppsFlyer classes to see which
 * setup calls and events each network received. Because those records are static, most tests wipe
 * them first with clearAdRecords. unpaid also resets the billing answer after every test.
 * platformEventsReachEachNetwork must capture the DAL and game user ids before assertEvents can
 * expand its placeholders.
 */
package com.jalmezo.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALDataCenter;
import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;
import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.google.pay.util.IabHelper;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The ad and attribution networks, set up at app start and fed by the platform's events. */
@RunWith(RobolectricTestRunner.class)
public class DALAdvertiseManagerTest {

    /**
     * Filled in after login. dalUid is the DAL account id and uid is the game user id the server
     * paired with it; assertEvents puts them in place of <D> and <U>.
     */
    private String dalUid;
    private String uid;

    /**
     * The billing answer is static, so without this reset one test's lambda would carry into the
     * next test run in the same JVM.
     */
    @After
    public void unpaid() {
        IabHelper.sPaidAnswerForTests = null;
    }

    /** The networks the config switches on are set up when the app and the platform start. */
    @Test
    public void appStartSetsUpTheNetworksSwitchedOn() {
        // Cleared before starting, because the network classes keep their records in static fields
        // across tests.
        clearAdRecords();
        // Starting with ACTION_INIT_SUCCESS runs both app start and platform start, which is where
        // the config is read and the enabled networks are set up.
        TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);

        assertEquals("btadjusttokn", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        assertTrue(Adjust.resumed);
        assertEquals(1, Feature.trackerSettings.size());
        assertEquals("kobt-standin", Feature.trackerSettings.get(0).get(Feature.INPUTITEMS.KOCHAVA_APP_ID));
        assertEquals("100000000000001", AppEventsLogger.activatedAppId);
        assertEquals("btAppsFlyerDevKey", AppsFlyerLib.devKey);
        assertTrue(AppsFlyerLib.started);
    }

    /** A guest registers and logs in, makes a role, levels up and pays; each network hears it. */
    @Test
    public void platformEventsReachEachNetwork() throws Exception {
        clearAdRecords();
        Activity screen = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        SYSDKPlatform platform = SYSDKPlatform.getInstance();
        platform.callFunction("doLogin");
        // doLogin may pass through other activities first, so each started activity is followed
        // until the DAL login screen is reached.
        while (!(screen instanceof DALPlatformLoginActivity)) {
            screen = TestSupport.startNext(screen);
        }
        // The terms box has to be ticked, or every button only shows a refusal toast.
        click(screen, "privacy_checkBox");
        click(screen, "visitor_login_btn");
        // Guest registration finishes asynchronously. Its first Adjust event shows that it has
        // completed before enter is pressed.
        click(screen, "ht_customer_register_bt");
        TestSupport.waitFor(() -> !Adjust.trackedEvents.isEmpty());
        click(screen, "customer_login_enter");
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
        dalUid = DALDataCenter.getInstance().mUser.userId;
        // The server keeps game user ids under the key "heitao:" plus the DAL id.
        uid = StandInServer.users.get("heitao:" + dalUid);

        // isNewRole "1" makes this a role creation. The same map is reused for the payment, with
        // the product fields added to it.
        HashMap<String, Object> role = map("roleId", "r7", "roleName", "Kai", "roleLevel", "1", "roleVipLevel", "0",
                "zoneId", "z2", "zoneName", "Zone 2", "balance", "0", "isNewRole", "1", "partyName", "Reds");
        // setRoleInfo is looked up by its Map parameter and then invoked with the role map.
        platform.callFunction(platform.getMethod("setRoleInfo", Map.class), role);
        Method upgrade = platform.getMethod("onRoleLevelUpgrade", int.class);
        // The expected lists below show a tutorial event after role creation and level events only
        // for 15, 30 and 50. Level 9 produces none of them.
        for (int level : new int[]{9, 10, 15, 30, 50}) {
            platform.callFunction(upgrade, level);
        }
        // The billing answer echoes the requested sku and developer payload. That way the purchase
        // data carries the same product and payload that the pay request sent.
        IabHelper.sPaidAnswerForTests = (type, sku, payload) -> new JSONObject(map("orderId", "GPA.7", "packageName",
                "com.wudi.bt", "productId", sku, "purchaseTime", "1", "purchaseState", "0", "developerPayload", payload,
                "purchaseToken", "pt7")).toString();
        // The product fields are added to the role map, so doPay receives both the role and the
        // product.
        role.putAll(map("productId", "bt.gem60", "productName", "60 gems", "productDesc", "", "productPrice", "4.99",
                "productCount", "1", "productType", "0", "coinRate", "10", "coinName", "gems", "extendInfo", "x7"));
        platform.callFunction(platform.getMethod("doPay", Map.class), role);
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_PAY_SUCCESS));

        // <D>: the DAL account's id (register, login), <U>: the game user's id (the rest)
        assertEvents("bt0acc{uid=<D>}; bt0rol{roleId=r7, roleName=Kai, zoneId=z2, zoneName=Zone 2, roleLevel=1}; "
                + "bt0gde{uid=<U>}; bt0pay{} 4.99 USD", Adjust.trackedEvents.stream().map(e -> e.eventToken
                + e.partnerParameters + (e.revenue == null ? "" : " " + e.revenue + " " + e.currency)));
        // Registration is keyed to the DAL id and the tutorial to the game id. The purchase
        // carries no user, only price and currency.
        assertEvents("RegistrationComplete=<D> null null; TutorialComplete=<U> null null; Purchase=null 4.99 USD",
                Feature.standardEvents.stream().map(e -> e.eventType + "=" + e.userId + " " + e.price + " " + e.currency));
        // Kochava's custom events: login is keyed to the DAL id, while role creation and the level
        // milestones use the game id.
        assertEvents("Kochava_event_complete_login=<D>; Kochava_event_create_role=<U>; Kochava_event_achieve_level15=<U>; "
                + "Kochava_event_achieve_level30=<U>; Kochava_event_achieve_level50=<U>", Feature.events.stream().map(e -> e + ""));
        // Only one identity link is expected, made with the DAL id.
        assertEvents("{userid=<D>}", Feature.identityLinks.stream().map(e -> e + ""));
        assertEvents("fb_mobile_complete_registration Bundle[{userid=<D>}]; fb_event_complete_login Bundle[{userid=<D>}]; "
                + "fb_event_create_role Bundle[{userid=<U>}]; fb_mobile_tutorial_completion Bundle[{userid=<U>}]; "
                + "fb_event_complete_level_15 Bundle[{userid=<U>}]; fb_event_complete_level_30 Bundle[{userid=<U>}]; "
                + "fb_event_complete_level_50 Bundle[{userid=<U>}]; fb_mobile_purchase 4.99 Bundle[{fb_currency=USD}]",
                AppEventsLogger.loggedEvents.stream().map(e -> e.name + (e.valueToSum == null ? "" : " " + e.valueToSum)
                + " " + e.parameters));
        // Each AppsFlyer value map is copied into a TreeMap, so keys print in sorted order
        // (af_currency before af_revenue) whatever the HashMap order was.
        assertEvents("af_complete_registration {userid=<D>}; af_login {userid=<D>}; af_create_role {userid=<U>}; "
                + "af_tutorial_completion {userid=<U>}; af_complete_level_15 {userid=<U>}; af_complete_level_30 {userid=<U>}; "
                + "af_complete_level_50 {userid=<U>}; af_purchase {af_currency=USD, af_revenue=4.99}",
                AppsFlyerLib.loggedEvents.stream().map(e -> e.getKey() + " " + new TreeMap<String, Object>(e.getValue())));
    }

    /** A network switched off in the config is neither set up nor given any event. */
    @Test
    public void networksSwitchedOffReceiveNothing() throws Exception {
        // The app is reset and the records wiped, so nothing left over from earlier tests can
        // satisfy the empty checks.
        TestSupport.reset();
        clearAdRecords();
        Application app = RuntimeEnvironment.getApplication();
        // The switches use opposite senses. For adjust_is_close and Kochava_event_is_close, 1
        // means off; for Facebook_on and AppsFlyer_on, 0 means off. All four networks are off
        // here.
        JSONObject config = SDataCenter.getInstance().getPlatformSDKParams(app).put("adjust_is_close", 1)
                .put("Kochava_event_is_close", 1).put("Facebook_on", 0).put("AppsFlyer_on", 0);
        // The manager is driven directly, without starting the game, so only its own checks on the
        // config decide what runs.
        DALAdvertiseManager ads = DALAdvertiseManager.getInstance();
        ads.applicationInit(app, config);
        // Opened by a deep link, so deeplinkAttribution would be stored if AppsFlyer were on; the
        // last assertion shows that it is not.
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("btgame://open?campaign=spring"))).setup().get();
        ads.onCreate(activity);
        ads.onResume(activity);
        HashMap<String, Object> data = map("userid", "5", "roleId", "r7", "roleName", "Kai", "zoneId", "z2",
                "zoneName", "Zone 2", "roleLevel", "1", "newLevel", "10");
        // The amount is a Double rather than a String, which is why the map's values are typed as
        // Object.
        data.put("amount", 4.99);
        data.put("currency", "USD");
        ads.onRegister(config, data);
        ads.onLogin(data);
        ads.onCreateRole(config, data);
        ads.onFinishGuird(config, data);
        ads.onPay(config, data);

        assertNull(Adjust.config);
        assertFalse(Adjust.resumed);
        assertTrue(Adjust.trackedEvents.isEmpty());
        assertTrue(Feature.trackerSettings.isEmpty() && Feature.standardEvents.isEmpty() && Feature.events.isEmpty());
        assertNull(AppEventsLogger.activatedAppId);
        assertTrue(AppEventsLogger.loggedEvents.isEmpty());
        assertFalse(AppsFlyerLib.started);
        assertTrue(AppsFlyerLib.loggedEvents.isEmpty());
        assertFalse(kept(app).contains("deeplinkAttribution"));
    }

    /** Android hands the install referrer to the manifest's Kochava receiver, which hands it on. */
    @Test
    public void installReferrerReachesKochava() {
        TestSupport.reset();
        clearAdRecords();
        // The broadcast is sent to the whole app, so it is the manifest-declared receiver that
        // picks it up.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=bt"));
        // Robolectric delivers broadcasts on the main looper, so the looper is idled before the
        // received intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ReferralCapture.receivedIntents.size());
        assertEquals("utm_source=bt", ReferralCapture.receivedIntents.get(0).getStringExtra("referrer"));
    }

    /** The deep link that opened the game is attributed, merged and kept; a failure reaches the listener. */
    @Test
    public void deepLinkAttributionIsKeptAndFailuresReachTheListener() throws Exception {
        String link = "btgame://open?media_source=facebook&campaign=spring";
        Activity game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The stored record holds the link plus one key per query parameter. Here that is link,
        // media_source and campaign, so 3 keys.
        JSONObject kept = new JSONObject(kept(game).getString("deeplinkAttribution", null));
        assertEquals(3, kept.length());
        assertEquals(link, kept.getString("link"));
        assertEquals("facebook", kept.getString("media_source"));
        assertEquals("spring", kept.getString("campaign"));
        assertTrue(TestSupport.logged("AppsFlyer_onAppOpenAttribution: "));

        // The second start has a link with no parameters. It overwrites the earlier record,
        // leaving just link (1 key), and the failure message is logged.
        game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS, new Intent(Intent.ACTION_VIEW, Uri.parse("btgame://open")));
        kept = new JSONObject(kept(game).getString("deeplinkAttribution", null));
        assertEquals(1, kept.length());
        assertEquals("btgame://open", kept.getString("link"));
        assertTrue(TestSupport.logged("AppsFlyer_onAttributionFailure: the deep link btgame://open holds no attribution parameters"));
    }

    /**
     * Joins the recorded events with "; " and compares the result to expected, with <D> and <U>
     * replaced by the captured ids. dalUid and uid must already be set, since String.replace
     * throws when the replacement is null.
     */
    private void assertEvents(String expected, Stream<String> events) {
        assertEquals(expected.replace("<D>", dalUid).replace("<U>", uid), events.collect(Collectors.joining("; ")));
    }

    /**
     * Resets every static record of the four networks, including the Kochava referral intents and
     * the AppsFlyer dev key.
     */
    private static void clearAdRecords() {
        Adjust.config = null;
        Adjust.resumed = false;
        Adjust.trackedEvents.clear();
        Feature.trackerSettings.clear();
        Feature.standardEvents.clear();
        Feature.events.clear();
        Feature.identityLinks.clear();
        ReferralCapture.receivedIntents.clear();
        AppEventsLogger.activatedAppId = null;
        AppEventsLogger.loggedEvents.clear();
        AppsFlyerLib.devKey = null;
        AppsFlyerLib.started = false;
        AppsFlyerLib.loggedEvents.clear();
    }

    /**
     * The preferences file, named by AppsFlyerLib.PREFS_NAME, where deep-link attribution is kept.
     */
    private static android.content.SharedPreferences kept(Context context) {
        return context.getSharedPreferences(AppsFlyerLib.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Resolves the view id from its resource name, clicks it, then idles the main looper so
     * anything the click posted runs before the next step.
     */
    private static void click(Activity screen, String id) {
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a map from alternating keys and values; map("a", "1", "b", "2") gives {a=1, b=2}. An
     * odd count throws at the last key. V is inferred from the target, so the same call can fill a
     * String or an Object map, and because of erasure the cast never fails.
     */
    private static <V> HashMap<String, V> map(String... keysAndValues) {
        HashMap<String, V> map = new HashMap<String, V>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            @SuppressWarnings("unchecked") V value = (V) keysAndValues[i + 1];
            map.put(keysAndValues[i], value);
        }
        return map;
    }
}
