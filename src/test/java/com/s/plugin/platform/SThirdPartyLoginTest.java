/*
 * Checks the account screen's Google and Facebook buttons. Each test starts the game, opens the
 * login screen with doLogin, clicks a button and takes the Intent the game activity started for a
 * result. Robolectric's receiveResult then hands back a success, cancel or error result. The tests
 * then read either the logged-in user from SPlatformLoginTest.user() or the logged failure
 * message. StandInServer.users maps a provider-prefixed account key to the user id the server gave
 * out, which lets a test match a login to its account.
 */
package com.s.plugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.jalmezo.platform.common.DALDataCenter;
import com.s.core.common.SConsts;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The Google and Facebook buttons of the account screen, the result coming back to the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SThirdPartyLoginTest {

    @Test
    public void googleSignInLogsIn() {
        TerransForce game = startGame();
        Intent signIn = press(game, "google_login_btn", GoogleSignInClient.ACTION_SIGN_IN);
        // An email plus an ID token is a complete sign-in result. The server keys the new user by
        // the google: prefix and the email.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token"));
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
        Map<String, String> user = SPlatformLoginTest.user();
        assertEquals(StandInServer.users.get("google:ann@example.com"), user.get("userId"));
        // This Google sign-in reports platformId "2".
        assertEquals("2", user.get("platformId"));
    }

    @Test
    public void googleResultWithoutIdTokenFails() {
        TerransForce game = startGame();
        Intent signIn = press(game, "google_login_btn", GoogleSignInClient.ACTION_SIGN_IN);
        // Without an ID token the sign-in counts as failed: nothing is registered on the server
        // and no login success is reported.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "bob@example.com"));
        // No success report will arrive to wait for, so the looper is idled once and the failure
        // log is checked directly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.logged("google login fail. error=code:-100, message:Login failed"));
        assertFalse(StandInServer.users.containsKey("google:bob@example.com"));
        assertFalse(TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
    }

    @Test
    public void facebookLoginLogsIn() {
        TerransForce game = startGame();
        Intent login = press(game, "facebook_login_btn", LoginManager.ACTION_LOGIN);
        // The result carries an access token and a user id. The id becomes platformUserId and the
        // suffix of the server key.
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb42"));
        TestSupport.waitFor(() -> TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
        Map<String, String> user = SPlatformLoginTest.user();
        assertEquals(StandInServer.users.get("facebook:fb42"), user.get("userId"));
        assertEquals("fb42", user.get("platformUserId"));
    }

    @Test
    public void facebookCancelAndErrorFail() {
        TerransForce game = startGame();
        Intent login = press(game, "facebook_login_btn", LoginManager.ACTION_LOGIN);
        // A cancelled result with no data is logged as a Facebook login failure.
        shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.logged("face login fail. error=face book onCancel"));

        // A second press is needed because getNextStartedActivityForResult hands out each started
        // intent only once.
        login = press(game, "facebook_login_btn", LoginManager.ACTION_LOGIN);
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "no network"));
        shadowOf(Looper.getMainLooper()).idle();
        // An error extra on an OK result shows a toast with the error and logs it as a failure.
        assertEquals("face book onError: no network", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.logged("face login fail. error=no network"));
        assertFalse(TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
    }

    /** The game started, with the server's active data (which lists both buttons) in. */
    private static TerransForce startGame() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        // Waits for the server's active data, since the screen needs it to list both buttons
        // before one can be found and clicked.
        TestSupport.waitFor(() -> DALDataCenter.getInstance().mActiveData != null);
        return game;
    }

    /** The game asks for login and the button is pressed; returns what the game activity started for a result. */
    private static Intent press(TerransForce game, String button, String action) {
        // Opens the login screen through doLogin and clicks the view with the given name, then
        // idles the looper so the click's work runs.
        SPlatformLoginTest.view(SPlatformLoginTest.loginScreen(game, "doLogin"), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // Checking the action makes a wrong button fail here, instead of later at receiveResult.
        assertEquals(action, intent.getAction());
        return intent;
    }
}
