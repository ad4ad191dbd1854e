/*
 * Robolectric tests of the DAL login screen. openLoginScreen starts the game, waits for activation
 * data, calls doLogin and follows started activities until the login activity appears. The static
 * helpers find views and strings by resource name, click and then idle the main looper, and are
 * public so other tests can reuse them. Each test then types and clicks, and checks server
 * requests, toasts, the local account database and the login log line.
 */
package com.jalmezo.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalmezo.platform.common.DALConsts;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.jalmezo.platform.request.DALRegisterParser;
import com.s.core.common.SConsts;
import com.s.core.notification.SNotificationCenter;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.ShadowImagesMedia;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.DalApi;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account screen as the game opens it: doLogin with no saved account. */
@RunWith(RobolectricTestRunner.class)
public class DALPlatformLoginActivityTest {

    /**
     * Set by each openLoginScreen call. thirdPartyButtonsFollowActiveData uses it to see which
     * activity the game was asked to start.
     */
    public static TerransForce game;

    /** Starts the game (with the given login_info as the active data, when not null) and opens the login screen. */
    public static DALPlatformLoginActivity openLoginScreen(String loginInfo) {
        if (loginInfo != null) {
            // Queued before startGame so that activation reads it. Its login_info array decides
            // which third-party buttons are shown.
            StandInServer.nextAnswer.put("app/active", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"contact\":\"x\",\"login_info\":" + loginInfo + "}}");
        }
        game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        // Waits for activation to finish, so the login screen is built from its data.
        TestSupport.waitFor(() -> DALDataCenter.getInstance().mActiveData != null);
        SYSDKPlatform.getInstance().callFunction("doLogin");
        Activity screen = TestSupport.startNext(game);
        // Casting null is legal, so a flow that never reaches the login screen returns null and
        // the caller fails when it first uses the screen.
        while (screen != null && !(screen instanceof DALPlatformLoginActivity)) {
            screen = TestSupport.startNext(screen);
        }
        return (DALPlatformLoginActivity) screen;
    }

    /** Registers an account on the server, as the register page asks it. */
    public static DALUser register(String name, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", name);
        params.put("password", password);
        // A one-element array lets the anonymous listener store its result, because a captured
        // local must stay effectively final.
        final DALHttpEntity[] answer = new DALHttpEntity[1];
        new DALRegisterParser().get(DALConsts.BASE_API_URL + "user/reg", params, new DALRequestListener() {
            @Override
            public void onCompleted(DALHttpEntity entity) {
                answer[0] = entity;
            }

            @Override
            public void onFailed(DALError error) {
                throw new AssertionError(error.message);
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        // Fails with the server's message if registration did not complete.
        assertTrue(answer[0].message, answer[0].isCompleted);
        return (DALUser) answer[0].object;
    }

    /** Whether the platform's DAL login listener heard the user (it logs the uid, then asks the S server to verify). */
    public static boolean heardLogin(String uid) {
        return TestSupport.logged("登录成功，uid=" + uid);
    }

    public static <T extends View> T view(Activity activity, String id) {
        // getViewByR turns the id's name into its resource id.
        return activity.findViewById(DALUtils.getViewByR(activity, id));
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(Activity activity, String id) {
        View view = view(activity, id);
        // Null-safe. isShown is false unless the view and all its ancestors are visible, so a view
        // on a page the flipper is not showing counts as hidden.
        return view != null && view.isShown();
    }

    public static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    static String string(String name) {
        return DALUtils.getStringByR(RuntimeEnvironment.getApplication(), name);
    }

    public static void agree(Activity activity) {
        ((CheckBox) view(activity, "privacy_checkBox")).setChecked(true);
    }

    static void back(Activity activity) {
        // Only a key-down event is sent, so these tests rely on the screen reacting to key-down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginWithAccountAndPassword() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        // The account is registered through the API before the form is filled.
        DALUser user = register("player01", "secret01");
        agree(screen);
        type(screen, "account_et", "player01");
        type(screen, "password_et", "secret01");
        click(screen, "login_btn");

        TestSupport.waitFor(() -> heardLogin(user.userId));
        // A successful login stores the account in the local database.
        assertEquals("player01", DALDBHelper.getInstance().query().get(0).userName);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginRefusals() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        register("player02", "secret02");
        // Cleared after registration, so only requests made by the screen itself are counted
        // below.
        DalApi.requests.clear();
        type(screen, "account_et", "player02");
        type(screen, "password_et", "secret02");
        // Terms unticked: every action is refused and the first page stays.
        for (String button : new String[]{"login_btn", "register_btn", "forget_pwd_btn", "visitor_login_btn", "google_login_btn", "facebook_login_btn"}) {
            // Reset for each button, so the assertion reads the toast from this click alone.
            ShadowToast.reset();
            click(screen, button);
            assertEquals(button, string("dal_ht_privacy_unagree"), ShadowToast.getTextOfLatestToast());
            assertTrue(button, shown(screen, "login_btn") && !screen.isFinishing());
        }
        agree(screen);
        type(screen, "account_et", "");
        click(screen, "login_btn");
        assertEquals(string("dal_account_cannot_null"), ShadowToast.getTextOfLatestToast());
        type(screen, "account_et", "player02");
        type(screen, "password_et", "");
        click(screen, "login_btn");
        assertEquals(string("dal_pwd_cannot_null"), ShadowToast.getTextOfLatestToast());
        // None of the refusals above reached the server.
        assertTrue(DalApi.requests.isEmpty());

        // A wrong password: the server's message, nothing saved, the screen stays.
        type(screen, "password_et", "wrong02");
        click(screen, "login_btn");
        // The toast shows the server's own message text.
        TestSupport.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DALDBHelper.getInstance().query().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerAccount() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        agree(screen);
        click(screen, "register_btn");
        type(screen, "ht_register_account_et", "newbie01");
        type(screen, "ht_register_password_et", "secret01");
        // The saved picture is of the completion page, which shows the account.
        List<String> pictured = new ArrayList<String>();
        // Runs when the picture is inserted into the image store. It records the texts on screen
        // at that moment, which shows which page was captured.
        ShadowImagesMedia.onInsert = () -> pictured.addAll(TestSupport.texts(screen));
        click(screen, "ht_register_btn");
        TestSupport.waitFor(() -> TestSupport.texts(screen).contains(string("dal_account") + "newbie01"));
        // Advances the main looper clock by 300 ms so that work the completion page posts with a
        // delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowImagesMedia.onInsert = null;
        assertTrue(pictured.contains(string("dal_account") + "newbie01"));
        assertTrue(TestSupport.texts(screen).contains(string("dal_pwd") + "secret01"));

        DALDBUser saved = DALDBHelper.getInstance().queryWithUserName("newbie01");
        // The registration notification carries the new account's user id.
        assertEquals(saved.userId, SNotificationCenter.getInstance().get("HTP_USER_REGISTER").userObject);
        assertTrue(TestSupport.texts(screen).contains(string("dal_save_photo")));
        // The picture is saved under the game_register_photo folder in external storage, named as
        // user id, underscore, account name, ".png".
        assertTrue(new File(Environment.getExternalStorageDirectory(), string("game_register_photo") + "/" + saved.userId + "_newbie01.png").isFile());
        click(screen, "customer_login_enter");
        TestSupport.waitFor(() -> heardLogin(saved.userId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerRefusals() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        agree(screen);
        click(screen, "register_btn");
        DalApi.requests.clear();
        // Each case breaks one rule. A leading digit and a space are refused. Accounts of 3 and 17
        // characters are refused while 8 passes, and a 5-character password is refused while 8
        // passes.
        String[][] cases = {{"", "secret01", "dal_account_cannot_null"}, {"newbie02", "", "dal_pwd_cannot_null"},
                {"2newbie", "secret01", "dal_account_start_with_letter"}, {"new bie", "secret01", "dal_account_letter_with_number"},
                {"nb2", "secret01", "dal_account_length"}, {"newbie0123456789x", "secret01", "dal_account_length"},
                {"newbie02", "12345", "dal_pwd_length"}};
        for (String[] c : cases) {
            type(screen, "ht_register_account_et", c[0]);
            type(screen, "ht_register_password_et", c[1]);
            click(screen, "ht_register_btn");
            assertEquals(c[0] + "/" + c[1], string(c[2]), ShadowToast.getTextOfLatestToast());
        }
        // Every rule is checked on the device, so no case sent a request.
        assertTrue(DalApi.requests.isEmpty());
    }

    @Test
    public void visitorAccount() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        agree(screen);
        click(screen, "visitor_login_btn");
        // The guest page arrives pre-filled with a generated account and password, which are read
        // back to check the completion page.
        String name = ((TextView) view(screen, "register_account_et")).getText().toString();
        String password = ((TextView) view(screen, "register_password_et")).getText().toString();
        click(screen, "ht_customer_register_bt");
        TestSupport.waitFor(() -> TestSupport.texts(screen).contains(string("dal_pwd") + password));

        assertTrue(TestSupport.texts(screen).contains(string("dal_account") + name));
        DALDBUser saved = DALDBHelper.getInstance().queryWithUserName(name);
        click(screen, "customer_login_enter");
        TestSupport.waitFor(() -> heardLogin(saved.userId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordTermsAndBackKeys() {
        DALPlatformLoginActivity screen = openLoginScreen(null);
        agree(screen);
        click(screen, "forget_pwd_btn");
        // The contact shown comes from the activation data.
        assertTrue(((TextView) view(screen, "tv_contact")).getText().toString().contains(DalApi.CONTACT));
        click(screen, "forget_back");
        assertTrue(shown(screen, "login_btn"));

        click(screen, "statement_tv");
        WebView terms = view(screen, "privacyWeb");
        assertTrue(shown(screen, "privacyWeb"));
        // The terms page loads the URL held in the dal_ht_service_terms_url string.
        assertEquals(string("dal_ht_service_terms_url"), shadowOf(terms).getLastLoadedUrl());
        click(screen, "privacy_back_btn");
        assertTrue(shown(screen, "login_btn"));

        // The back key on each page returns to the first page; there it closes the screen.
        for (String page : new String[]{"register_btn", "forget_pwd_btn", "visitor_login_btn", "statement_tv"}) {
            click(screen, page);
            assertFalse(page, shown(screen, "login_btn"));
            back(screen);
            assertTrue(page, shown(screen, "login_btn"));
        }
        // The second visit to the terms page replaced the first.
        View page = view(screen, "privacyWeb");
        // Climbs from the web view to the flipper child that holds it. A count of 2 means the
        // first page plus one other, not one page for each visit.
        while (!(page.getParent() instanceof ViewFlipper)) {
            page = (View) page.getParent();
        }
        assertEquals(2, ((ViewFlipper) page.getParent()).getChildCount());
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thirdPartyButtonsFollowActiveData() {
        // The cases expect id 5 to show only Google, ids 6 and 7 together to show only Facebook,
        // and an empty list to hide the whole third-party row.
        String[][] cases = {{"[{\"id\":5}]", "google_login_btn"}, {"[{\"id\":6},{\"id\":7}]", "facebook_login_btn"}, {"[]", null}};
        for (String[] c : cases) {
            // Each case restarts the game, so game and the screen are fresh every time.
            DALPlatformLoginActivity screen = openLoginScreen(c[0]);
            assertEquals(c[0], "google_login_btn".equals(c[1]), shown(screen, "googleBtnLayout"));
            assertEquals(c[0], "facebook_login_btn".equals(c[1]), shown(screen, "facebookBtnLayout"));
            assertEquals(c[0], c[1] != null, shown(screen, "third_login_layout"));
            if (c[1] != null) {
                agree(screen);
                // Either button closes the screen and has the game start another activity for a
                // result.
                click(screen, c[1]);
                assertTrue(screen.isFinishing());
                assertNotNull(shadowOf(game).getNextStartedActivityForResult());
            }
        }
    }
}
