/*
 * Tests SYSDK init and release as a game calls them, with overseas mode off. caller() resets the
 * shared state, puts a listener on SYSDKPlatform that records every action code into heard,
 * enables debug, points the API URL at a loopback address and builds an activity. init waits on
 * the phone-state request; each test answers it through TestSupport.answerPermissions and then
 * looks for ACTION_INIT_SUCCESS among the heard codes.
 */
package com.sy.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.s.core.common.SConsts;
import com.s.plugin.platform.SPlatformWrapper;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SYSDK's public calls as a game makes them, outside overseas mode. */
@RunWith(RobolectricTestRunner.class)
public class SYSDKTest {

    /**
     * Action codes in the order the listener got them; the result argument is dropped.
     */
    private final List<Integer> heard = new ArrayList<Integer>();

    private Activity caller() {
        TestSupport.reset();
        // Set after reset, because reset clears SYSDKPlatform's static instance field.
        SYSDKPlatform.getInstance().setListener((action, result) -> heard.add(action));
        SYSDK sdk = SYSDK.getInstance();
        sdk.setDebug(true);
        sdk.setApiURL("http://127.0.0.1:18080/s/");
        sdk.setOverseas(false);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Map<String, String> appInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("shortName", "bt");
        info.put("direction", "0");
        info.put("language", "2");
        info.put("marketingArea", "0");
        return info;
    }

    /** Init asks for the phone state first, then the plugins start and report init; release reaches them. */
    @Test
    public void initAsksForPhoneStateThenStartsThePlugins() {
        Activity activity = caller();

        SYSDK.getInstance().init(activity, appInfo());
        // Nothing is heard before the permission answer, which shows init is waiting on that
        // request.
        assertTrue(heard.isEmpty());
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // Success comes later than the answer, so waitFor idles the main looper until the code is
        // heard or its time runs out.
        TestSupport.waitFor(() -> heard.contains(SConsts.ACTION_INIT_SUCCESS));

        SYSDK.getInstance().release();
        // Release is seen through the SDK log line made of the platform wrapper's class name
        // followed by "->release".
        assertTrue(TestSupport.logged(SPlatformWrapper.class.getName() + "->release"));
    }

    @Test
    public void initRefusesNullInfoAndStopsWhenPhoneStateDenied() {
        Activity activity = caller();
        try {
            SYSDK.getInstance().init(activity, null);
            // Reached only if init returns normally on null info.
            fail();
        } catch (RuntimeException expected) {
        }

        // The same activity is used again after the refused call; this time the phone-state
        // request is denied.
        SYSDK.getInstance().init(activity, appInfo());
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("游戏需要获得手机权限才能正常进行游戏，请前往设置页面打开获取手机信息权限",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the denial no plugin reports init success.
        assertFalse(heard.contains(SConsts.ACTION_INIT_SUCCESS));
    }
}
