package com.s.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalmezo.platform.common.DALFileReader;
import com.jalmezo.platform.common.DALUtils;
import com.s.core.analytics.SAnalytics;
import com.s.core.common.SConsts;
import com.s.core.common.SDataCenter;
import com.s.core.entity.SAppInfo;
import com.s.core.entity.SHttpEntityBase;
import com.s.core.language.SLanguage;
import com.s.core.module.SModuleManager;
import com.s.core.network.SRequest;
import com.s.core.network.SRequestCache;
import com.s.core.network.SRequestCacheManager;
import com.s.core.notification.SNotificationCenter;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.s.google.HTGoogleLog;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.share.SYSDKShare;
import com.wudi.bt.TestSupport;
import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The public calls other code rests on: analytics, request cache, notifications, modules and plugins, language. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    /** HTGoogleLog in debug mode and SAnalytics reach the server signed, with the common params; only success reaches the listener. */
    @Test
    public void analyticsAndGoogleLog() throws Exception {
        // Cleared first so that get(0) below is the record this test sent.
        StandInServer.analytics.clear();
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        // A temporary APK holding one empty entry, META-INF/channel_1001, becomes the app's source
        // dir. The record's chid of 1001 shows that the channel is taken from that entry's name.
        File apk = File.createTempFile("installed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_1001"));
        }
        game.getApplicationInfo().sourceDir = apk.getPath();

        HTGoogleLog.send(game, "SPlatformWrapper.initSDK", "google id ok");
        TestSupport.waitFor(() -> StandInServer.analytics.containsKey("googlelog"));
        Map<String, String> record = StandInServer.analytics.get("googlelog").get(0);
        assertEquals("SPlatformWrapper.initSDK", record.get("location"));
        assertEquals("google id ok", record.get("content"));
        // The date must have the shape yyyy-MM-dd HH:mm:ss: four digits, then two-digit fields.
        assertTrue(record.get("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1001", record.get("chid"));
        assertEquals("bt_app_key", record.get("appkey"));
        assertEquals("2", record.get("lang"));
        assertEquals("1", record.get("debug"));
        // The record carries the same value under udid and imei.
        assertEquals(record.get("udid"), record.get("imei"));

        List<SHttpEntityBase> heard = new ArrayList<SHttpEntityBase>();
        // pay_open gets an error answer (errno 30010, errmsg closed). That failure is only logged,
        // with the errmsg, so of the two sends just one reaches the listener, and that one reports
        // success.
        StandInServer.nextAnswer.put("pay_open", "{\"errno\":30010,\"errmsg\":\"closed\",\"data\":{}}");
        SAnalytics.sendData(game, "pay_open", null, heard::add);
        SAnalytics.sendData(game, "role_level", params("level", "3"), heard::add);
        TestSupport.waitFor(() -> heard.size() == 1 && TestSupport.logged("Analytics pay_open 提交失败，error is closed"));
        assertTrue(heard.get(0).success);
        // role_level's extra params are sent as record fields next to the common ones.
        assertEquals("3", StandInServer.analytics.get("role_level").get(0).get("level"));

        // With the API URL under /none/ the send fails, the failure is logged, and the listener
        // count stays at 1.
        SDataCenter.getInstance().setApiURL("http://127.0.0.1:18080/none/");
        SAnalytics.sendData(game, "lost", null, heard::add);
        TestSupport.waitFor(() -> TestSupport.logged("Analytics lost 提交失败"));
        assertEquals(1, heard.size());
    }

    /** A kept request is listed back with its params (commas and "=" too), retried until the limit and dropped; one that succeeds is dropped. */
    @Test
    public void requestCache() {
        TestSupport.reset();
        SRequestCacheManager cache = SRequestCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        // A limit of 2 means a request that keeps failing is retried on the next startAll and
        // dropped on its second failure.
        cache.setMaxRetryTimes(2);
        Map<String, String> params = params("uid", "42");
        params.put("label", "guide");
        params.put("note", "a, b=c");
        cache.addRequestCache("fails", new SRequest(SRequest.POST, "http://127.0.0.1:18080/none", params, null));
        // The same id is added twice but still lists as one entry, so the cache holds two ids and
        // two entries, with fails first.
        cache.addRequestCache("fails", new SRequest(SRequest.POST, "http://127.0.0.1:18080/none", params, null));
        cache.addRequestCache("answers", new SRequest(SRequest.GET, "http://127.0.0.1:18080/s/bt/x/google", null, null));

        List<SRequestCache> kept = cache.getAllRequestCaches();
        assertEquals(2, kept.size());
        assertEquals("fails", kept.get(0).id);
        assertEquals(SRequest.POST, kept.get(0).method);
        // Params containing a comma and '=' come back equal, so the stored form round-trips them.
        assertEquals(params, kept.get(0).params);
        assertEquals(0, kept.get(0).retryTimes);

        // First startAll: answers succeeds and is dropped, and fails fails and goes from 0 to 1
        // retry. Second startAll: fails fails again, reaches the limit of 2 and is dropped,
        // leaving the cache empty.
        cache.startAll();
        TestSupport.waitFor(() -> cache.getAllRequestCaches().size() == 1 && cache.getAllRequestCaches().get(0).retryTimes == 1);
        assertEquals("fails", cache.getAllRequestCaches().get(0).id);
        cache.startAll();
        TestSupport.waitFor(() -> cache.getAllRequestCaches().isEmpty());
    }

    /** Adding a key again replaces its listener; posts reach it with the object; unknown and removed keys are ignored. */
    @Test
    public void notificationCenter() {
        TestSupport.reset();
        SNotificationCenter center = SNotificationCenter.getInstance();
        List<String> heard = new ArrayList<String>();
        center.add("HTP_USER_REGISTER", n -> heard.add("first " + n.userObject));
        // The second add for the same key replaces the first, so "first 42" never appears; a post
        // to a key with no listener is ignored.
        center.add("HTP_USER_REGISTER", n -> heard.add(n.key + " " + n.userObject));
        center.post("HTP_USER_REGISTER", "42");
        center.post("unknown", "43");
        assertEquals(Arrays.asList("HTP_USER_REGISTER 42"), heard);
        assertTrue(center.has("HTP_USER_REGISTER"));
        // Once removed, the key is unknown: the post reaches nothing and has() is false.
        center.remove("HTP_USER_REGISTER");
        center.post("HTP_USER_REGISTER", "44");
        assertFalse(center.has("HTP_USER_REGISTER"));
        assertEquals(1, heard.size());
    }

    /** One plugin a class, found by class, supertype and tag; lifecycle reaches each; the module keeps reports and calls by name. */
    @Test
    public void modulesAndPlugins() throws Exception {
        TestSupport.reset();
        SPluginManager plugins = SPluginManager.getInstance();
        // Adding by class creates the instance. A second Probe instance is refused because each
        // class holds one plugin. SubProbe is a different class, so it is accepted.
        assertTrue(plugins.add(Probe.class));
        assertFalse(plugins.add(new Probe()));
        assertTrue(plugins.add(new SubProbe()));
        Probe probe = (Probe) plugins.getPlugin(Probe.class);
        // Both plugins match SPlugin and the share tag; these lookups return Probe, the one added
        // first. No plugin has the platform tag.
        assertSame(probe, plugins.getPluginByClass(SPlugin.class));
        assertSame(probe, plugins.getPluginByTag(SPlugin.PLUGIN_SHARE));
        assertNull(plugins.getPluginByTag(SPlugin.PLUGIN_PLATFORM));
        // SPluginWrapper forwards lifecycle calls to the plugins; both Probe and SubProbe record
        // the same two calls.
        SPluginWrapper.onPause();
        SPluginWrapper.onActivityResult(7, 0, null);
        assertEquals(Arrays.asList("onPause", "result 7"), probe.calls);
        assertEquals(probe.calls, ((Probe) plugins.getPlugin(SubProbe.class)).calls);

        SYSDKShare share = SYSDKShare.getInstance();
        // The module manager hands back the same SYSDKShare instance.
        assertSame(share, SModuleManager.getInstance().getModule(SYSDKShare.class));
        List<String> reports = new ArrayList<String>();
        // Callbacks that arrive before a listener is set are kept and delivered in order once
        // setListener is called, followed by the new one; the asserts show the success action as
        // 101 and the failure action as 102.
        share._callback(SConsts.ACTION_SHARE_SUCCESS, params("n", "1"));
        share._callback(SConsts.ACTION_SHARE_FAILURE, params("n", "2"));
        assertTrue(reports.isEmpty());
        share.setListener((action, result) -> reports.add(action + " " + result.get("n")));
        share._callback(SConsts.ACTION_SHARE_SUCCESS, params("n", "3"));
        assertEquals(Arrays.asList("101 1", "102 2", "101 3"), reports);

        // Function lookup goes by name, and by parameter types when given. ping and echo exist on
        // Probe; pong exists nowhere. Both calls land in probe's list after the lifecycle entries.
        assertTrue(share.isFunctionSupported("ping"));
        assertFalse(share.isFunctionSupported("pong"));
        assertTrue(share.isFunctionSupported("echo", String.class));
        share.callFunction("ping");
        share.callFunction(share.getMethod("echo", String.class), "hi");
        assertEquals(Arrays.asList("onPause", "result 7", "ping", "echo hi"), probe.calls);
    }

    /** Each language answers from its own table; a key it lacks answers as itself. */
    @Test
    public void languageTables() {
        TestSupport.reset();
        // Indexed by language + 1, so languages -1 through 4 map onto the six entries.
        String[] confirm = {"确定", "确定", "確定", "Confirm", "ยืนยัน", "확인"};
        for (int language = -1; language <= 4; language++) {
            Map<String, String> info = params("shortName", "bt");
            info.put("direction", "0");
            info.put("marketingArea", "0");
            info.put("language", language + "");
            // Each round sets new app info and makes a new SLanguage, which answers from that
            // language's table.
            SDataCenter.getInstance().setAppInfo(new SAppInfo(info));
            assertEquals(confirm[language + 1], new SLanguage().getLocalizedString("confirm"));
            // Languages -1 and 0 have a real_name_certificate entry; the others lack it, so the
            // key comes back unchanged.
            assertEquals(language <= 0 ? "实名认证" : "real_name_certificate", new SLanguage().getLocalizedString("real_name_certificate"));
        }
    }

    /** Each pair goes in once under its key: an empty value, a decoded value, a bare key, a value holding "=". */
    @Test
    public void parsStringToMap() {
        Map<String, String> squad = params("hero", "Nova");
        squad.put("level", "12");
        squad.put("squad", "");
        // Pairs split on '&', and a trailing '=' gives an empty value; with false, escapes stay as
        // they are.
        assertEquals(squad, DALUtils.parsStringToMap("hero=Nova&level=12&squad=", false));
        // With true, %20 escapes decode to spaces.
        assertEquals(params("city", "New Mar Sara"), DALUtils.parsStringToMap("city=New%20Mar%20Sara", true));
        // A bare key maps to an empty value, and only the first '=' splits, so "a=b=c" gives b=c.
        assertEquals(params("flag", ""), DALUtils.parsStringToMap("flag", false));
        assertEquals(params("a", "b=c"), DALUtils.parsStringToMap("a=b=c", false));
    }

    /** Two progress dialogs in a row: cancel leaves none on screen. No context: no config, no crash. */
    @Test
    public void dalProgressDialogAndConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DALUtils.doShowProgressDialog(activity, "one");
        DALUtils.doShowProgressDialog(activity, "two");
        // Idled after the shows and again after the cancel, so any work they posted has run before
        // the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        DALUtils.doCancelProgressDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Both dialogs were shown and neither is still showing, so one cancel leaves nothing on
        // screen.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // A null context gives null rather than an exception.
        assertNull(new DALFileReader().getSDKOriginData(null));
    }

    /** A plugin for the share tag whose calls are seen. */
    public static class Probe extends SPlugin {
        /**
         * Records, in order, every call the plugin manager or module makes on this plugin.
         */
        public final List<String> calls = new ArrayList<String>();

        @Override
        public int getTag() {
            // The share tag is what makes getPluginByTag(PLUGIN_SHARE) find this plugin.
            return PLUGIN_SHARE;
        }

        /**
         * Found by name through callFunction and isFunctionSupported.
         */
        public void ping() {
            calls.add("ping");
        }

        /**
         * Reached through getMethod("echo", String.class) and callFunction with an argument.
         */
        public void echo(String text) {
            calls.add("echo " + text);
        }

        @Override
        protected void onPause() {
            // Records the forwarded lifecycle call.
            calls.add("onPause");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request code is recorded, which is why the test expects "result 7".
            calls.add("result " + requestCode);
        }
    }

    /**
     * A separate class with Probe's behaviour, so the manager accepts it as a second plugin with
     * the same tag.
     */
    public static class SubProbe extends Probe {
    }

    /**
     * Returns a mutable HashMap so that callers can add more entries.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

}
