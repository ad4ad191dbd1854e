/*
 * Static pass-through from the game activity's callbacks to the SPluginManager singleton. Each
 * method fetches the manager at call time and forwards its arguments unchanged, so the wrapper
 * keeps no state of its own. Nothing is called automatically: the activity has to invoke each
 * method from its matching callback.
 */
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.plugin.SPluginManager;

/**
 * 游戏Activity的生命周期转发给所有插件
 */
public final class SPluginWrapper {

    /**
     * Private so the class is used only through its static methods.
     */
    private SPluginWrapper() {
    }

    public static void onStart() {
        SPluginManager.getInstance().onStart();
    }

    public static void onPause() {
        SPluginManager.getInstance().onPause();
    }

    public static void onResume() {
        SPluginManager.getInstance().onResume();
    }

    public static void onStop() {
        SPluginManager.getInstance().onStop();
    }

    public static void onRestart() {
        SPluginManager.getInstance().onRestart();
    }

    public static void onDestroy() {
        SPluginManager.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        SPluginManager.getInstance().onNewIntent(intent);
    }

    /**
     * The request code, result code and data are handed on exactly as the activity received them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SPluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SPluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        SPluginManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The same Bundle object is passed on, so anything written into outState lands in the
     * activity's saved state.
     */
    public static void onSaveInstanceState(Bundle outState) {
        SPluginManager.getInstance().onSaveInstanceState(outState);
    }

    public static void onBackPressed() {
        SPluginManager.getInstance().onBackPressed();
    }
}
