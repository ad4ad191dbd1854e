/*
 * Two password logins save two accounts, then account switches reopen the screen on the
 * saved-account page, where the test checks several things in one sequence: the prefilled newest
 * account, the asset logo, the terms link, the terms checkbox gating quick login, picking and
 * deleting in the drop-down list, and a quick login with the saved token. login and switchAccount
 * wrap the steps each round repeats. Lookups, clicks and typing go through
 * DALPlatformLoginActivityTest's helpers, and heardLogin is used to wait until a user's login has
 * reached the game side. Each step relies on the accounts the earlier steps saved, so the order
 * matters.
 */
package com.jalmezo.platform.activity.view;

import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.agree;
import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.click;
import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.shown;
import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.type;
import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.activity.DALPlatformLoginActivityTest;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.model.DALUser;
import com.s.core.common.SConsts;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The saved-account page: doAccountSwitch after two logins shows the newest account, the list, delete, quick login. */
@RunWith(RobolectricTestRunner.class)
public class DALLoginViewTest {

    /** Logs the account in on the first login page of the screen. */
    private static void login(Activity screen, DALUser user, String password) {
        // Works only on the first login page; on the saved-account page login_btn is hidden, so
        // callers must get there first, for example through other_login_btn.
        assertTrue(shown(screen, "login_btn"));
        agree(screen);
        type(screen, "account_et", user.userName);
        type(screen, "password_et", password);
        click(screen, "login_btn");
        // Blocks until this user's login has reached the game side, so the next switch starts only
        // after the login has completed.
        TestSupport.waitFor(() -> DALPlatformLoginActivityTest.heardLogin(user.userId));
    }

    /**
     * Asks for an account switch as the game would and returns the activity started from the
     * shared game activity, failing if it is not the login screen.
     */
    private static Activity switchAccount() {
        SYSDKPlatform.getInstance().callFunction("doAccountSwitch");
        Activity screen = TestSupport.startNext(DALPlatformLoginActivityTest.game);
        assertTrue(screen instanceof DALPlatformLoginActivity);
        return screen;
    }

    @Test
    public void savedAccounts() {
        // The first login below needs this screen to show the first page with login_btn.
        Activity screen = DALPlatformLoginActivityTest.openLoginScreen(null);
        // Both accounts are registered up front so each can later log in by password.
        DALUser first = DALPlatformLoginActivityTest.register("saved01", "secret01");
        DALUser second = DALPlatformLoginActivityTest.register("saved02", "secret02");
        login(screen, first, "secret01");
        // After one login, the switch reopens the screen with saved01 already in the account
        // field.
        screen = switchAccount();
        assertEquals("saved01", ((EditText) view(screen, "dal_login_account_et")).getText().toString());
        // The page's logo is the asset's bitmap, not the layout's fallback.
        Bitmap logo = ((BitmapDrawable) ((ImageView) view(screen, "dal_ht_logo")).getDrawable()).getBitmap();
        // A width of 32 and the pixel at the centre (16, 16) pin the asset's image rather than the
        // layout's fallback drawable.
        assertEquals(32, logo.getWidth());
        assertEquals(0xFFF0A020, logo.getPixel(16, 16));
        // "Other account" shows the first login page, whose terms link flips to the terms page and back.
        click(screen, "other_login_btn");
        click(screen, "statement_tv");
        assertTrue(shown(screen, "privacyWeb"));
        click(screen, "privacy_back_btn");
        login(screen, second, "secret02");

        screen = switchAccount();
        EditText name = view(screen, "dal_login_account_et");
        // With two saved accounts the page prefills the newest login, saved02, and offers quick
        // login in place of the password button.
        assertTrue(shown(screen, "ht_fast_login_btn") && !shown(screen, "login_btn"));
        assertEquals("saved02", name.getText().toString());
        // The terms link and its back.
        click(screen, "dal_statement_tv");
        assertTrue(shown(screen, "privacyWeb"));
        click(screen, "privacy_back_btn");
        assertTrue(shown(screen, "ht_fast_login_btn"));
        // Terms unticked: quick login is refused.
        ((CheckBox) view(screen, "dal_checkBox")).setChecked(false);
        // The checkbox was just cleared, so the quick login is refused with the unagree toast and
        // the screen stays open. The box is ticked again before the later quick login.
        click(screen, "ht_fast_login_btn");
        assertEquals(DALUtils.getStringByR(screen, "dal_ht_privacy_unagree"), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ((CheckBox) view(screen, "dal_checkBox")).setChecked(true);

        // The list holds both; picking saved01 shows it, deleting saved02 leaves saved01.
        click(screen, "dal_drop_icon_image");
        // The drop icon opens a popup whose content view is the ListView itself; rows are built
        // from its adapter rather than read from the screen.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The test expects row 0 to be saved01 and row 1 to be saved02. Clicking a row's text puts
        // that name in the account field.
        row(adapter, list, 0).findViewById(DALUtils.getViewByR(screen, "dal_pop_textview")).performClick();
        assertEquals("saved01", name.getText().toString());
        TextView other = row(adapter, list, 1).findViewById(DALUtils.getViewByR(screen, "dal_pop_textview"));
        assertEquals("saved02", other.getText().toString());
        ((View) other.getParent()).findViewById(DALUtils.getViewByR(screen, "dal_pop_delete")).performClick();
        // Idling runs the delete's pending work before its toast is read. Afterwards the database
        // and the reopened list each hold one account, and the field keeps saved01.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DALUtils.getStringByR(screen, "dal_del_account_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DALDBHelper.getInstance().query().size());
        click(screen, "dal_drop_icon_image");
        assertEquals(1, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter().getCount());
        assertEquals("saved01", name.getText().toString());

        // Quick login with the saved token: the game hears the login and the screen closes.
        String token = DALDBHelper.getInstance().queryWithUserName("saved01").ltoken;
        ShadowLog.clear();
        click(screen, "ht_fast_login_btn");
        // Waits for both the game side hearing saved01's login and the login-success report before
        // checking that the screen closes.
        TestSupport.waitFor(() -> DALPlatformLoginActivityTest.heardLogin(first.userId) && TestSupport.reported(SConsts.ACTION_LOGIN_SUCCESS));
        assertTrue(screen.isFinishing());
        // The token read before the click must have changed, so the quick login stored a new token
        // for saved01.
        assertTrue(!token.equals(DALDBHelper.getInstance().queryWithUserName("saved01").ltoken));
    }

    /**
     * Passes no view to reuse, so the adapter makes the row for that position itself.
     */
    private static View row(ListAdapter adapter, ListView list, int position) {
        return adapter.getView(position, null, list);
    }
}
