/*
 * Base class for the plugins that SPluginManager drives. init stores the host Activity, and each
 * hook mirrors an Activity lifecycle or result callback. Every default hook only logs the concrete
 * class name with the hook name, so subclasses override just the hooks they need. getTag tells the
 * manager which kind of plugin this is, so it can be found by tag.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.common.SLog;

public abstract class SPlugin {
	/**
	 * Values returned by getTag; getPluginByTag returns the first plugin whose tag matches.
	 */
	public static final int PLUGIN_PLATFORM = 0;
	public static final int PLUGIN_SHARE = 1;

	private Activity activity;

	public abstract int getTag();

	/**
	 * Null until init has run.
	 */
	protected Activity getActivity() {
		return activity;
	}

	/**
	 * Called by SPluginManager.init. This method and the hooks below are protected, so outside
	 * this package only subclasses can call them, while the manager can call them because it
	 * shares the package.
	 */
	protected void init(final Activity activity) {
		this.activity = activity;
		SLog.d(this.getClass().getName()+"->init");
	}

	// Lifecycle
	protected void onStart() {
		SLog.d(this.getClass().getName()+"->onStart");
	}
	protected void onPause() {
		SLog.d(this.getClass().getName()+"->onPause");
	}
	protected void onResume() {
		SLog.d(this.getClass().getName()+"->onResume");
	}
	protected void onStop() {
		SLog.d(this.getClass().getName()+"->onStop");
	}
	protected void onDestroy() {
		SLog.d(this.getClass().getName()+"->onDestroy");
	}
	protected void onRestart() {
		SLog.d(this.getClass().getName()+"->onRestart");
	}
	protected void onNewIntent(final Intent intent) {
		SLog.d(this.getClass().getName()+"->onNewIntent");
	}
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		SLog.d(this.getClass().getName()+"->onActivityResult");
	}
	protected void onConfigurationChanged(final Configuration newConfig) {
		SLog.d(this.getClass().getName()+"->onConfigurationChanged");
	}
	protected void onWindowFocusChanged(final boolean hasFocus) {
		SLog.d(this.getClass().getName()+"->onWindowFocusChanged");
	}
	protected void onSaveInstanceState(final Bundle outState) {
		SLog.d(this.getClass().getName()+"->onSaveInstanceState");
	}
	protected void onBackPressed() {
		SLog.d(this.getClass().getName()+"->onBackPressed");
	}
	protected void onRequestPermissionsResult(final int requestCode, final String[] permissions,
											  final int[] grantResults) {
		SLog.d(this.getClass().getName()+"->onRequestPermissionsResult");
	}
	protected void release() {
		SLog.d(this.getClass().getName()+"->release");
	}
}
