/*
 * Tests the TerransForce game activity under Robolectric. Most tests start it through
 * TestSupport.startGame, which resets the shared state, grants storage and phone-state permissions
 * and waits until the listener reports init success; the storage-denial test builds the activity
 * itself and denies the request instead. The checks read effects through Robolectric: the content
 * view's children, log lines, scheduled alarms, posted notifications, keep-screen-on and the
 * requested orientation. Static calls such as pushMessage, disableDeviceSleep,
 * enableScreenAutoRotate and setScreenOrientation are made without a game reference, and their
 * effects are read back from the started game.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.s.core.common.SConsts;
import com.s.plugin.platform.SPlatformWrapper;
import com.s.plugin.share.SShareWrapper;
import com.wudi.bt.R;
import com.wudi.bt.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;


/** The game activity: start, lifecycle, back key, local notifications and the screen calls. */
@RunWith(RobolectricTestRunner.class)
public class TerransForceTest {

    /** With storage granted the SDK starts; the engine's view and the side bars are shown. */
    @Test
    public void startWithStorageGrantedInitsTheSdk() throws Exception {
        // a library left in shared storage is not taken in
        File shared = new File(Environment.getExternalStorageDirectory(), "com.wudi.bt/libTerransForceUpdate.so");
        // The file is written before start so that the check after start can show it was not
        // placed in the app's private libs directory.
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new byte[]{1, 2, 3});
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        assertFalse(new File(game.getDir("libs", 0), "libTerransForceUpdate.so").exists());

        ViewGroup content = game.findViewById(android.R.id.content);
        // The engine's GL view sits inside the first content child; the two children after it are
        // the side-bar images.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof ImageView && content.getChildAt(2) instanceof ImageView);
        // the native libraries are missing here: logged, and the start goes on
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("[phanta]TerransForce").get(0).type);
    }

    @Test
    public void storageDeniedShowsTheBlockingDialog() {
        TestSupport.reset();
        // Built directly instead of through startGame, so nothing is granted and the storage
        // request stays open for the denial below.
        TerransForce game = Robolectric.buildActivity(TerransForce.class).setup().get();
        TestSupport.answerPermissions(game, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.permission_title), shadowOf(dialog).getMessage().toString());
        // Unlike the settings dialog in the permission tests, this one cannot be cancelled, and it
        // shows the permission_title string as its message.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(TestSupport.reported(SConsts.ACTION_INIT_SUCCESS));
        // notifications can still be set
        TerransForce.pushMessage("Energy is full", 60, 1);
        // One alarm shows that pushMessage still reaches the game's AlarmManager when the SDK
        // never started.
        assertEquals(1, shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    /** Each lifecycle call reaches both plugins. */
    @Test
    public void lifecycleReachesThePlugins() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        // Drops the log lines from the start, so the checks below only see the calls made here.
        ShadowLog.clear();

        // Called directly rather than through an activity controller, so each callback runs once
        // in this fixed order, with onDestroy last.
        game.onStart();
        game.onRestart();
        game.onResume();
        game.onPause();
        game.onStop();
        game.onNewIntent(new Intent());
        game.onActivityResult(1, 0, null);
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        game.onWindowFocusChanged(true);
        game.onSaveInstanceState(new Bundle());
        game.onBackPressed();
        game.onDestroy();

        // Each name is expected in the log as the wrapper class name, "->", then the call, for
        // both SPlatformWrapper and SShareWrapper.
        String[] calls = {"onStart", "onRestart", "onResume", "onPause", "onStop", "onNewIntent", "onActivityResult",
                "onConfigurationChanged", "onWindowFocusChanged", "onSaveInstanceState", "onBackPressed", "onDestroy"};
        for (String plugin : new String[]{SPlatformWrapper.class.getName(), SShareWrapper.class.getName()}) {
            for (String call : calls) {
                // The assert message names the missing wrapper and call pair.
                assertTrue(plugin + "->" + call, TestSupport.logged(plugin + "->" + call));
            }
        }
    }

    /** The back key asks the platform to exit; its exit report ends the game. */
    @Test
    public void backKeyEndsTheGameThroughThePlatformExit() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);

        // The back key is consumed; the exit itself comes from the platform's report.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(TestSupport.reported(SConsts.ACTION_GAME_EXIT));
        assertTrue(game.isFinishing());
    }

    /** Repeat 1 sets a one-shot alarm, 3 a repeating one; the alarm shows the message. */
    @Test
    public void pushMessageSetsTheAlarmThatShowsTheMessage() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        // Read before scheduling, so a delay of 60 seconds must land at least 60000 ms after now
        // and, with 10 seconds of slack, under 70000 ms.
        long now = System.currentTimeMillis();

        TerransForce.pushMessage("Energy is full", 60, 1);
        TerransForce.pushMessage("Come back to the front", 3600, 3);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // getNextScheduledAlarm removes the earliest alarm, the 60-second one;
        // peekNextScheduledAlarm then sees the 3600-second one without removing it.
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, once.type);
        // An interval of 0 marks the repeat value 1 as a one-shot alarm.
        assertEquals(0, once.interval);
        assertTrue(once.triggerAtTime >= now + 60000L && once.triggerAtTime < now + 70000L);

        ShadowAlarmManager.ScheduledAlarm repeating = alarms.peekNextScheduledAlarm();
        // 3600 seconds become a repeat interval of 3600 * 1000 = 3600000 ms.
        assertEquals(3600000L, repeating.interval);

        alarms.fireAlarm(repeating);
        // Firing the alarm does not post the notification at once, so the test waits until the
        // manager holds one.
        TestSupport.waitFor(() -> shadowOf(game.getSystemService(NotificationManager.class)).size() == 1);
        // The notification is read under id 3.
        Notification notification = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Come back to the front", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Keep-awake, rotation, orientation and the side bars for the engine's view size. */
    @Test
    public void screenCallsChangeOrientationAndKeepAwake() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);

        TerransForce.disableDeviceSleep(true);
        assertTrue(game.getWindow().getDecorView().getKeepScreenOn());

        // true requests FULL_SENSOR and false NOSENSOR; setScreenOrientation maps 0 to LANDSCAPE
        // and both 1 and 2 to REVERSE_PORTRAIT.
        TerransForce.enableScreenAutoRotate(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, game.getRequestedOrientation());
        TerransForce.enableScreenAutoRotate(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, game.getRequestedOrientation());
        TerransForce.setScreenOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        TerransForce.setScreenOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, game.getRequestedOrientation());
        TerransForce.setScreenOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, game.getRequestedOrientation());

        ViewGroup content = game.findViewById(android.R.id.content);
        int shown = content.getChildCount();
        // Called with 100 then 1 it adds no view; with 1 then 100 it adds two, so the side bars
        // depend on the size passed in.
        game.viewAddImage(100, 1);
        assertEquals(shown, content.getChildCount());
        game.viewAddImage(1, 100);
        assertEquals(shown + 2, content.getChildCount());
    }
}
