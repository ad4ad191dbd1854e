package com.wudi.bt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wudi.bt.server.StandInServer;

import org.cocos2dx.TerransForce.TerransForce;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh SDK, the stand-in server, the game started as Android starts it. */
public final class TestSupport {

    /** The SDK's singletons, dropped before each test so that each starts like a new process. */
    private static final String[] SINGLETONS = {
            "com.sy.framework.SYSDK", "com.sy.framework.platform.SYSDKPlatform", "com.sy.framework.share.SYSDKShare",
            "com.s.core.plugin.SPluginManager", "com.s.core.module.SModuleManager", "com.s.core.common.SDataCenter",
            "com.s.core.language.SLanguage", "com.s.core.network.SRequestCacheManager",
            "com.s.core.notification.SNotificationCenter", "com.jalmezo.platform.api.DALOverSeasSDK",
            "com.jalmezo.platform.common.DALDataCenter", "com.jalmezo.platform.common.DALDBHelper",
            "com.jalmezo.advertise.DALAdvertiseManager", "com.jalmezo.advertise.platform.Kochava.HTKochavaManager",
            "com.jalmezo.advertise.platform.adjust.HTAdjustManager",
            "com.jalmezo.advertise.platform.facebook.HTFacebookManager",
            "com.jalmezo.advertise.platform.appsflyer.HTAppsFlyerManager", "com.s.facebook.HTFaceBook",
            "com.s.facebook.HTFacebookLoginController", "com.s.google.HTGoogle",
            "com.facebook.login.LoginManager", "com.appsflyer.AppsFlyerLib"};

    private TestSupport() {
    }

    /** Drops the singletons and starts the stand-in server. */
    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                Class<?> clazz = Class.forName(name);
                for (Field field : clazz.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == clazz) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // An installed APK is signed; the host's package info says so.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        // A device has an Android id; the S API requests carry it (signed), so it must not be null.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // A new process runs the application's onCreate (SPlatformApplication) before any activity.
        RuntimeEnvironment.getApplication().onCreate();
        StandInServer.start();
    }

    /** Idles the main looper until the condition holds, at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** The reports the game's listener (HeitaoSdkManager) logged. */
    public static List<String> reports() {
        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[phanta]HeitaoSdkManager")) {
            reports.add(item.msg);
        }
        return reports;
    }

    /** Whether the SDK logged (tag HTPlatformSDK) a line that starts with the given text. */
    public static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTPlatformSDK")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the game's listener heard the action. */
    public static boolean reported(int action) {
        for (String report : reports()) {
            if (report.startsWith("onCallBack action=" + action + ",")) {
                return true;
            }
        }
        return false;
    }

    /** Starts the launcher activity with its permissions granted and waits for the SDK's init report. */
    public static TerransForce startGame(int initAction) {
        return startGame(initAction, null);
    }

    /** startGame with the Intent that launches the game (e.g. one holding a deep link). */
    public static TerransForce startGame(int initAction, Intent launch) {
        reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TerransForce game = Robolectric.buildActivity(TerransForce.class, launch).setup().get();
        waitFor(() -> reported(initAction));
        return game;
    }

    /** Starts the activity that the given one asked for, as Android would; null when it asked for none. */
    public static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clazz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the views shown in the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            texts.add(text.length() > 0 ? text.toString() : "[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Answers the activity's next runtime-permission request as the system's dialog would (granted or denied). */
    public static void answerPermissions(Activity activity, int result) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the same request, so that startNext skips it
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
