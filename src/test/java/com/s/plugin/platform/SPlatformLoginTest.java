package com.s.plugin.platform;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.s.core.common.SConsts.*;
import static com.wudi.bt.TestSupport.reported;
import static com.wudi.bt.TestSupport.reports;
import static com.wudi.bt.TestSupport.startNext;
import static com.wudi.bt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.jalmezo.advertise.DALAdvertiseManager;
import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALUtils;
import com.s.core.common.SDataCenter;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.s.core.plugin.platform.SBasePluginPlatform;
import com.s.plugin.platform.base.SBasePlatform;
import com.sun.net.httpserver.HttpServer;
import com.sy.framework.SYSDK;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The platform plugin as the game reaches it (SYSDKPlatform) and the server's login verify. */
@RunWith(RobolectricTestRunner.class)
public class SPlatformLoginTest {

    /**
     * Tests that set this expect requests to it to fail, showing the retry dialog or a failure
     * report.
     */
    private static final String BAD_API = "http://127.0.0.1:1/s/";

    @Test
    public void loginReportsTheVerifiedUser() throws Exception {
        // The server maps heitao:<DAL uid> to its own uid. The plugin's user has that uid, the DAL
        // uid as platformUserId, and the server's token, and the report is the map's text after
        // "onCallBack action=2, result=".
        String dalUid = login(start(), "doLogin", null);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        String uid = StandInServer.users.get("heitao:" + dalUid);
        Map<String, String> user = user();
        assertEquals(uid, user.get("userId"));
        assertEquals(dalUid, user.get("platformUserId"));
        assertEquals(StandInServer.tokens.get(uid), user.get("token"));
        assertEquals("onCallBack action=2, result=" + user, report(ACTION_LOGIN_SUCCESS));
    }

    @Test
    public void doLoginBeforeInitInitsFirstThenLogsIn() {
        TestSupport.reset();
        // A bare activity and a reset, so this test calls init itself instead of starting the
        // game.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> actions = new ArrayList<Integer>();
        SYSDK.getInstance().setApiURL("http://127.0.0.1:18080/s/");
        SYSDKPlatform.getInstance().setListener((action, result) -> actions.add(action));
        // Not overseas: init waits for the phone-state permission, and the game asks for login meanwhile.
        SYSDK.getInstance().init(game, Map.of("shortName", "bt", "direction", "0", "language", "2", "marketingArea", "0"));
        // doLogin arrives while init waits for the permission, so nothing is reported yet.
        SYSDKPlatform.getInstance().callFunction("doLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting the permission and delivering the result to the XXPermissions fragment lets
        // init finish. Init success is then the only report, and the pending doLogin goes on to
        // the login screen.
        game.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(0x5858,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(ACTION_INIT_SUCCESS), actions);
        assertTrue(startNext(game) instanceof DALPlatformLoginActivity);
    }

    @Test
    public void tokenTimeoutFailsAndLoginLimitShowsItsDialog() throws Exception {
        TerransForce game = start();
        // errno 30000 with no extra fields ends in a failure report carrying code=30000.
        login(game, "doLogin", answer(30000, "", ""));
        waitFor(() -> reported(ACTION_LOGIN_FAILURE));
        assertTrue(report(ACTION_LOGIN_FAILURE).contains("code=30000"));

        // The limit's only button ends the process (System.exit): it is looked at, not clicked.
        login(game, "doAccountSwitch", answer(30001, "\"title\":\"Limit\",", ""));
        // The dialog takes its title from the top-level title field and its message from errmsg,
        // with the negative button hidden; no login succeeds.
        AlertDialog limit = waitDialog();
        assertEquals("Limit", shadowOf(limit).getTitle());
        assertEquals("news", shadowOf(limit).getMessage());
        assertEquals(View.GONE, limit.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(0, count(ACTION_LOGIN_SUCCESS));
    }

    @Test
    public void newVersionForcedGoesToTheGameAndNotForcedCanBeSkipped() throws Exception {
        TerransForce game = start();
        // update(0, 0, url, 1) is a forced update that is not done in the app: only the positive
        // button shows, and confirming reports the game update with vcode 9, isforce and the URL.
        login(game, "doLogin", answer(30002, update(0, 0, "http://127.0.0.1/bt.apk", 1), ""));
        assertEquals(View.GONE, waitDialog().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        waitFor(() -> reported(ACTION_GAME_UPDATE));
        String report = report(ACTION_GAME_UPDATE);
        assertTrue(report, report.contains("versionCode=9") && report.contains("isForce=true")
                && report.contains("url=http://127.0.0.1/bt.apk"));

        // isforce 0 allows skipping: the negative button goes on with the login, giving user 77
        // from the answer's data.
        login(game, "doAccountSwitch", answer(30002, update(0, 0, "http://127.0.0.1/bt.apk", 0), ""));
        waitDialog();
        click(BUTTON_NEGATIVE);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        assertEquals("77", user().get("userId"));
    }

    @Test
    public void newVersionUpdatedInTheAppIsDownloadedAndInstalled() throws Exception {
        // Port 0 picks a free port. The server answers /bt.apk with the 8 bytes of APKBYTES, so
        // the declared length matches what is written.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/bt.apk", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("APKBYTES".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        files.start();
        try {
            TerransForce game = start();
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/bt.apk";
            // update(1, 1, url, 1) updates in the app: confirming downloads the file and starts an
            // install intent with the APK MIME type, pointing at SDownload/bt_update.apk with the
            // served bytes.
            login(game, "doLogin", answer(30002, update(1, 1, url, 1), ""));
            waitDialog();
            click(BUTTON_POSITIVE);
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("/SDownload/bt_update.apk"));
            assertEquals("APKBYTES", Files.readString(new File(install.getData().getPath()).toPath()));
        } finally {
            // Runs even when an assert fails, so the port is released.
            files.stop(0);
        }
    }

    @Test
    public void platformProtect() throws Exception {
        TerransForce game = start();
        // Ends in a comma because answer places top-level fields straight before "data".
        String protect = "\"popout_type\":0,\"cancel_act\":0,\"dl_url\":\"http://127.0.0.1/protect\",";
        // First time: the dialog; cancel action 0 goes on with the login.
        login(game, "doLogin", answer(40000, protect, ""));
        waitDialog();
        click(BUTTON_NEGATIVE);
        // With cancel_act 0, cancelling the dialog goes on to a login success.
        waitFor(() -> count(ACTION_LOGIN_SUCCESS) == 1);
        // Shown once only: the next time the login goes on without it.
        login(game, "doAccountSwitch", answer(40000, protect, ""));
        // popout_type 0 shows the dialog only once, so this login succeeds without it.
        waitFor(() -> count(ACTION_LOGIN_SUCCESS) == 2);
        assertNull(dialog());
        // Shown every time (popout_type 1): confirm fails the login and opens the download page.
        login(game, "doAccountSwitch", answer(40000, protect.replace("\"popout_type\":0", "\"popout_type\":1"), ""));
        waitDialog();
        click(BUTTON_POSITIVE);
        waitFor(() -> reported(ACTION_LOGIN_FAILURE));
        assertEquals("http://127.0.0.1/protect", shadowOf(game).getNextStartedActivity().getDataString());
        // Not shown again, cancel action 1: the login fails without it.
        login(game, "doAccountSwitch", answer(40000, protect.replace("\"cancel_act\":0", "\"cancel_act\":1"), ""));
        // With cancel_act 1 and no dialog shown, the login fails, and the report carries
        // code=30000 rather than 40000.
        waitFor(() -> count(ACTION_LOGIN_FAILURE) == 2);
        assertTrue(report(ACTION_LOGIN_FAILURE).contains("code=30000"));
        assertNull(dialog());
    }

    @Test
    public void activationCode() throws Exception {
        TerransForce game = start();
        String activate = answer(0, "", ",\"activate\":{\"status\":1,\"title\":\"Activation\",\"message\":\"Your code\","
                + "\"ok_btn_text\":\"OK\",\"cancel_btn_text\":\"Later\",\"url\":\"\"}");
        StandInServer.activationCodes.clear();
        StandInServer.activationCodes.add("CODE-7");
        // Refused: the server's message and the dialog again, no login.
        login(game, "doLogin", activate);
        // CODE-8 is refused: the server's message shows as a toast and a new dialog instance
        // opens, with no login.
        AlertDialog first = waitDialog();
        ((EditText) shadowOf(first).getView()).setText("CODE-8");
        click(BUTTON_POSITIVE);
        waitFor(() -> "activation code invalid".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> dialog() != null && dialog() != first);
        assertEquals(0, count(ACTION_LOGIN_SUCCESS));
        // The request fails: the dialog again, with the code kept; cancel.
        AlertDialog second = dialog();
        // With the API broken, the request fails and the dialog returns still holding CODE-8. The
        // URL is restored before the cancel, which is reported as ACTIVATE_CANCEL.
        SYSDK.getInstance().setApiURL(BAD_API);
        click(BUTTON_POSITIVE);
        waitFor(() -> dialog() != null && dialog() != second);
        SYSDK.getInstance().setApiURL("http://127.0.0.1:18080/s/");
        assertEquals("CODE-8", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        click(BUTTON_NEGATIVE);
        waitFor(() -> reported(ACTION_ACTIVATE_CANCEL));
        // Accepted: the login goes on.
        login(game, "doAccountSwitch", activate);
        ((EditText) shadowOf(waitDialog()).getView()).setText("CODE-7");
        // CODE-7 is accepted, the login succeeds, and the server no longer holds the code.
        click(BUTTON_POSITIVE);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        assertFalse(StandInServer.activationCodes.contains("CODE-7"));
        // Cancelled: reported to the game.
        login(game, "doAccountSwitch", activate);
        waitDialog();
        click(BUTTON_NEGATIVE);
        // Cancelling again makes the second ACTIVATE_CANCEL report.
        waitFor(() -> count(ACTION_ACTIVATE_CANCEL) == 2);
    }

    /** Init reads the Google id when the Facebook id is missing; without a Google id it stops at its dialog and is destroyed safely. */
    @Test
    public void initWithoutFacebookIdOrGoogleId() throws Exception {
        TerransForce game = start();
        // start() already reported one init success. A second plugin without face_book_id reports
        // another and shows no dialog.
        platform(game, "face_book_id");
        assertEquals(2, count(ACTION_INIT_SUCCESS));
        assertNull(dialog());
        SPlatformWrapper noGoogle = platform(game, "google_id");
        // Without google_id, init stops at the s_param_error dialog and reports nothing new;
        // onDestroy on that plugin must not throw.
        assertEquals(DALUtils.getStringByR("s_param_error"), shadowOf(waitDialog()).getMessage());
        assertEquals(2, count(ACTION_INIT_SUCCESS));
        noGoogle.onDestroy();
    }

    /** A platform plugin of its own, inited with the asset's params less the key. */
    static SPlatformWrapper platform(Activity game, String key) throws Exception {
        // platformSDKParams is a private field of SBasePlatform and init is not public, so both
        // are reached by reflection. Idling afterwards runs any work init posted before the caller
        // checks the result.
        SPlatformWrapper platform = new SPlatformWrapper();
        JSONObject params = SDataCenter.getInstance().getPlatformSDKParams(game);
        params.remove(key);
        Field field = SBasePlatform.class.getDeclaredField("platformSDKParams");
        field.setAccessible(true);
        field.set(platform, params);
        Method init = SBasePlatform.class.getDeclaredMethod("init", Activity.class);
        init.setAccessible(true);
        init.invoke(platform, game);
        shadowOf(Looper.getMainLooper()).idle();
        return platform;
    }

    @Test
    public void networkFailureOffersOneRetry() throws Exception {
        TerransForce game = start();
        // The first attempt fails against BAD_API and offers a retry; restoring the URL before the
        // click lets the retry succeed.
        SYSDK.getInstance().setApiURL(BAD_API);
        login(game, "doLogin", null);
        assertEquals("retry", waitDialog().getButton(BUTTON_POSITIVE).getText().toString());
        SYSDK.getInstance().setApiURL("http://127.0.0.1:18080/s/");
        click(BUTTON_POSITIVE);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        // The retry fails too: a login failure.
        SYSDK.getInstance().setApiURL(BAD_API);
        login(game, "doAccountSwitch", null);
        waitDialog();
        click(BUTTON_POSITIVE);
        waitFor(() -> reported(ACTION_LOGIN_FAILURE));
    }

    @Test
    public void certificationDialog() throws Exception {
        // show_certification 1 with real_name_status 0 opens the dialog after the login succeeds.
        // Fields are checked in order: empty name, empty id, invalid id.
        login(start(), "doLogin", answer(0, "", ",\"show_certification\":1,\"real_name_status\":0"));
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        Dialog certification = ShadowDialog.getLatestDialog();
        assertTrue(certification.isShowing());
        List<EditText> fields = find(certification.getWindow().getDecorView(), EditText.class);
        Button submit = find(certification.getWindow().getDecorView(), Button.class).get(0);
        submit.performClick();
        assertEquals("empty_real_name", ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("Li Lei");
        submit.performClick();
        assertEquals("empty_id_number", ShadowToast.getTextOfLatestToast());
        fields.get(1).setText("110101199013011234");
        submit.performClick();
        assertEquals("invalid_id_number", ShadowToast.getTextOfLatestToast());
        fields.get(1).setText("110101199001011234");
        // The second id number passes, the dialog closes, and the server records status 2 for uid
        // 77.
        submit.performClick();
        waitFor(() -> !certification.isShowing());
        assertEquals(Integer.valueOf(2), StandInServer.realNames.get("77"));
    }

    @Test
    public void accountSwitchLogsOutAndInAgain() throws Exception {
        TerransForce game = start();
        login(game, "doLogin", null);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        String dalUid = login(game, "doAccountSwitch", null);
        // The switch reports action 4 first and clears the user; the second success then carries
        // the new account's server uid.
        assertTrue(reports().get(reports().size() - 1).startsWith("onCallBack action=4,"));
        assertNull(user());
        waitFor(() -> count(ACTION_LOGIN_SUCCESS) == 2);
        assertEquals(StandInServer.users.get("heitao:" + dalUid), user().get("userId"));
    }

    @Test
    public void roleInfoLevelUpAndExit() throws Exception {
        TerransForce game = start();
        // The app's start set up the ad networks; reset() dropped them.
        DALAdvertiseManager.getInstance().applicationInit(game.getApplicationContext(), SPlatformApplication.jsonObject);
        login(game, "doLogin", null);
        waitFor(() -> reported(ACTION_LOGIN_SUCCESS));
        Adjust.trackedEvents.clear();
        SYSDKPlatform platform = SYSDKPlatform.getInstance();
        platform.callFunction(platform.getMethod("setRoleInfo", Map.class), Map.of("roleId", "r1", "roleName", "Hero",
                "roleLevel", "1", "roleVipLevel", "0", "zoneId", "z1", "zoneName", "Zone 1", "balance", "0", "isNewRole", "1"));
        platform.callFunction(platform.getMethod("onRoleLevelUpgrade", int.class), 10);
        // The first event carries the role name, and the second carries the logged-in user's uid.
        assertEquals("bt0rol", Adjust.trackedEvents.get(0).eventToken);
        assertEquals("Hero", Adjust.trackedEvents.get(0).partnerParameters.get("roleName"));
        assertEquals("bt0gde", Adjust.trackedEvents.get(1).eventToken);
        assertEquals(user().get("userId"), Adjust.trackedEvents.get(1).partnerParameters.get("uid"));

        // doExit reports the game exit and finishes the game activity.
        platform.callFunction("doExit");
        assertTrue(reported(ACTION_GAME_EXIT));
        assertTrue(game.isFinishing());
    }

    static TerransForce start() {
        return TestSupport.startGame(ACTION_INIT_SUCCESS);
    }

    /** A login verify answer: errno, top-level fields (each ending in a comma), the user of data and more data fields. */
    static String answer(int errno, String top, String data) {
        // For example, answer(30000, "", "") gives
        // {"errno":30000,"errmsg":"news","data":{"uid":"77","puid":"p77","pfid":1,"token":"t77"}}.
        // data must start with a comma, and top must end with one.
        return "{\"errno\":" + errno + ",\"errmsg\":\"news\"," + top
                + "\"data\":{\"uid\":\"77\",\"puid\":\"p77\",\"pfid\":1,\"token\":\"t77\"" + data + "}}";
    }

    /**
     * Returns top-level fields ending in a comma, ready to pass as answer's top argument.
     */
    static String update(int bySelf, int openType, String url, int force) {
        return "\"is_update_by_self\":" + bySelf + ",\"open_type\":" + openType + ",\"vcode\":9,\"vname\":\"1.9\","
                + "\"updateurl\":\"" + url + "\",\"isforce\":" + force + ",";
    }

    /**
     * The game calls the function (doLogin or doAccountSwitch) and a new DAL account logs in on the account
     * screen; the server's verify gives the answer when one is given. Returns the account's uid.
     */
    static String login(TerransForce game, String function, String verifyAnswer) throws Exception {
        // "p" plus up to nine digits of nanoTime differs between calls in practice, so each login
        // registers a new account.
        String name = "p" + System.nanoTime() % 1000000000L;
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:18080/dal/user/reg").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write(("username=" + name + "&password=pw123456").getBytes(StandardCharsets.UTF_8));
        // The account's uid is read from data.uid of the register answer.
        String dalUid = new JSONObject(new String(register.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("uid");
        // With null, the server's normal verify answer is used.
        if (verifyAnswer != null) {
            StandInServer.nextAnswer.put("login", verifyAnswer);
        }
        Activity screen = loginScreen(game, function);
        ((EditText) view(screen, "account_et")).setText(name);
        ((EditText) view(screen, "password_et")).setText("pw123456");
        // Returns only the DAL uid; callers wait for the result through reports.
        view(screen, "login_btn").performClick();
        return dalUid;
    }

    /** The game calls the function; the account screen it leads to, with the terms accepted. */
    static Activity loginScreen(Activity game, String function) {
        SYSDKPlatform.getInstance().callFunction(function);
        Activity screen = startNext(game);
        // The call may start other activities first, so started activities are followed until the
        // login screen is reached.
        while (!(screen instanceof DALPlatformLoginActivity)) {
            screen = startNext(screen);
        }
        ((CheckBox) view(screen, "privacy_checkBox")).setChecked(true);
        // With saved accounts the screen opens on the saved-account page; "other account" leads to the first page.
        if (view(screen, "other_login_btn") != null) {
            view(screen, "other_login_btn").performClick();
            // Idled so the page change has run before the fields are looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    static View view(Activity activity, String id) {
        return activity.findViewById(DALUtils.getViewByR(activity, id));
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth first, each view before its children and children in index order, so get(0) is the
        // first match in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The alert dialog on screen (not a progress dialog), or null. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog or a spinner counts as none, so waits do not settle on a stale
        // dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    static AlertDialog waitDialog() {
        waitFor(() -> dialog() != null);
        return dialog();
    }

    static void click(int button) {
        // Callers wait for a dialog first, since dialog() may be null.
        dialog().getButton(button).performClick();
    }

    /** The platform plugin's user, as getUser gives it. */
    static Map<String, String> user() {
        // The plugin under the platform tag, cast to read its user; after the logout in an account
        // switch this is null.
        return ((SBasePluginPlatform) SPluginManager.getInstance().getPluginByTag(SPlugin.PLUGIN_PLATFORM)).getUser();
    }

    static long count(int action) {
        // The trailing comma keeps action 2 from also matching action 20.
        return reports().stream().filter(r -> r.startsWith("onCallBack action=" + action + ",")).count();
    }

    static String report(int action) {
        // Keeps the last matching report, or null if there is none.
        String last = null;
        for (String report : reports()) {
            last = report.startsWith("onCallBack action=" + action + ",") ? report : last;
        }
        return last;
    }
}
