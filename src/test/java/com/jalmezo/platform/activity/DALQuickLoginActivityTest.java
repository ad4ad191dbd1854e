package com.jalmezo.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALUser;
import com.s.core.common.SConsts;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.DalApi;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** doLogin opens the quick login: the newest saved account logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class DALQuickLoginActivityTest {

    /** Registers the account on the server and saves it as the screens save a login. */
    public static DALDBUser saveAccount(String name, String password) {
        DALUser user = DALPlatformLoginActivityTest.register(name, password);
        DALDBUser saved = new DALDBUser();
        saved.userId = user.userId;
        saved.userName = user.userName;
        saved.password = "";
        saved.ltime = user.ltime;
        saved.ltoken = user.ltoken;
        saved.mobile = user.mobile;
        DALDBHelper.getInstance().update(saved);
        return saved;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The quick login's popup (welcome line and switch button). */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Activity doLogin(TerransForce game) {
        SYSDKPlatform.getInstance().callFunction("doLogin");
        Activity quick = TestSupport.startNext(game);
        assertTrue(quick instanceof DALQuickLoginActivity);
        advance(100);
        return quick;
    }

    @Test
    public void quickLoginWithSavedAccount() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        DALDBUser saved = saveAccount("quick01", "secret01");
        Activity quick = doLogin(game);
        TextView title = popup().findViewById(DALUtils.getViewByR(quick, "dal_quick_title"));
        assertEquals(DALUtils.getStringByR(quick, "dal_welcome_back") + "quick01", title.getText().toString());

        advance(2500);
        TestSupport.waitFor(() -> !saved.ltoken.equals(DALDBHelper.getInstance().queryWithUserName("quick01").ltoken));
        advance(850);
        TestSupport.waitFor(() -> DALPlatformLoginActivityTest.heardLogin(saved.userId));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void quickLoginFallsBackToLoginScreen() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        // No saved account: the login screen on its first page, and no welcome popup.
        SYSDKPlatform.getInstance().callFunction("doLogin");
        Activity screen = TestSupport.startNext(game);
        assertTrue(screen instanceof DALPlatformLoginActivity && DALPlatformLoginActivityTest.shown(screen, "login_btn"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Opened with no saved account all the same: the login screen once, still no popup.
        Activity empty = Robolectric.buildActivity(DALQuickLoginActivity.class).setup().get();
        advance(2600);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(DALPlatformLoginActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Switch: the login screen, and the saved account does not log in.
        DALDBUser saved = saveAccount("quick02", "secret02");
        DalApi.requests.clear();
        Activity quick = doLogin(game);
        popup().findViewById(DALUtils.getViewByR(quick, "dal_quick_switch_bt")).performClick();
        assertTrue(DALPlatformLoginActivityTest.shown(TestSupport.startNext(quick), "ht_fast_login_btn"));
        advance(3500);

        // The server refuses the saved token: its message, then the login screen.
        StandInServer.nextAnswer.put("user/quicklogin", "{\"errno\":1004,\"errmsg\":\"login expired\"}");
        quick = doLogin(game);
        advance(2500);
        TestSupport.waitFor(() -> "login expired".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DALPlatformLoginActivityTest.shown(TestSupport.startNext(quick), "ht_fast_login_btn"));
        // The switched quick login sent nothing; the refused one did not reach the platform.
        assertEquals(Arrays.asList("user/quicklogin"), DalApi.requests);
        assertFalse(DALPlatformLoginActivityTest.heardLogin(saved.userId));
    }
}
