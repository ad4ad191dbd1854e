/*
 * Holds the loaded plugins in a lazily created singleton and passes each Activity callback on to
 * them. Plugins enter through add, either as instances or as classes built by reflection, or
 * through loadAllPlugins, which tries the fixed class names in PLUGINS and skips any that are not
 * on the classpath. init should come after loading, because only plugins already in the list
 * receive the Activity. Every forwarding method walks the list in insertion order, and every
 * lookup returns the first match.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SPluginManager {
	private static SPluginManager sInstance = null;
	private static final String CLASS_NAME_PLATFORM = "com.s.plugin.platform.SPlatformWrapper";
	private static final String CLASS_NAME_SHARE = "com.s.plugin.share.SShareWrapper";
	/**
	 * loadAllPlugins tries these in this order, and that order also sets the order in which
	 * callbacks are forwarded.
	 */
	private final String[] PLUGINS = {CLASS_NAME_PLATFORM, CLASS_NAME_SHARE };
	private List<SPlugin> plugins;

	private SPluginManager() {
		plugins = new ArrayList<SPlugin>();
	}

	public static SPluginManager getInstance() {
		if (sInstance == null) {
			sInstance = new SPluginManager();
		}

		return sInstance;
	}

	/**
	 * 添加插件
	 * @param plugin	插件对象
	 * @return			是否添加成功
	 */
	public boolean add(final SPlugin plugin) {
		boolean result = false;

		if (plugin != null) {
			// Duplicates are judged by exact class name, so two instances of one class are never
			// both held, while a subclass and its parent class can be.
			if (getPlugin(plugin.getClass()) == null) {
				result = plugins.add(plugin);
			}
		}

		return result;
	}

	/**
	 * 添加插件类型
	 * @param clazz		插件类型
	 * @return			是否添加成功
	 */
	public boolean add(final Class<?> clazz) {
		boolean result = false;

		if (clazz != null) {
			if (getPlugin(clazz) == null) {
				try {
					// newInstance needs an accessible no-argument constructor. Any failure,
					// including a class that is not an SPlugin and so fails the cast, is printed
					// and leaves the result false.
					result = this.add((SPlugin) clazz.newInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 添加插件类型列表
	 * @param clazzes	插件类型列表
	 */
	public void add(final List<Class<?>> clazzes) {
		// Neither the list nor its elements may be null. A null element reaches getPlugin, where
		// its getName call throws before add(Class) can check for null.
		Iterator<Class<?>> i = clazzes.iterator();
		Class<?> clazz;
		while (i.hasNext()) {
			clazz = i.next();
			if (getPlugin(clazz) == null) {
				this.add(clazz);
			}
		}
	}

	public SPlugin getPlugin(final Class<?> clazz) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;
		while (i.hasNext()) {
			plugin = i.next();
			// Matches only the exact class, not subclasses; getPluginByClass covers those.
			if (plugin.getClass().getName().equals(clazz.getName())) {
				return plugin;
			}
		}
		return null;
	}

	public SPlugin getPlugin(final String className) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;
		while (i.hasNext()) {
			plugin = i.next();
			if (plugin.getClass().getName().equals(className)) {
				return plugin;
			}
		}
		return null;
	}

	public SPlugin getPluginByClass(final Class<?> clazz) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;
		while (i.hasNext()) {
			plugin = i.next();
			// isAssignableFrom also matches subclasses and implementations, so
			// getPluginByClass(SBasePluginPlatform.class) finds any platform plugin.
			if (clazz.isAssignableFrom(plugin.getClass())) {
				return plugin;
			}
		}
		return null;
	}

	public SPlugin getPluginByTag(final int tag) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;
		while (i.hasNext()) {
			plugin = i.next();
			if (tag == plugin.getTag()) {
				return plugin;
			}
		}
		return null;
	}

	/**
	 * Passes the same Activity to every plugin now in the list. Plugins added later keep a null
	 * Activity until init runs again.
	 */
	public void init(final Activity activity) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.init(activity);
		}
	}

	public void loadAllPlugins() {
		for (String pluginName : PLUGINS) {
			if (getPlugin(pluginName) == null) {
				try {
					// ClassNotFoundException is ignored, so a missing plugin is simply skipped.
					// Other reflection failures are handled inside add(Class).
					add(Class.forName(pluginName));
				} catch (ClassNotFoundException e) {
				}
			}
		}
	}

	public void unLoadAllPlugins() {
		// Drops the plugins without calling their release or onDestroy hooks.
		plugins.clear();
	}

	// Lifecycle
	public void onStart() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			// Each forwarding method below repeats this loop for its own hook. A plugin that
			// throws stops the loop, so the plugins after it miss that call.
			plugin.onStart();
		}
	}

	public void onPause() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onPause();
		}
	}

	public void onResume() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onResume();
		}
	}

	public void onStop() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onStop();
		}
	}

	public void onDestroy() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onDestroy();
		}
	}

	public void onRestart() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onRestart();
		}
	}

	public void onNewIntent(final Intent intent) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onNewIntent(intent);
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(final Configuration newConfig) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onConfigurationChanged(newConfig);
		}
	}

	public void onWindowFocusChanged(final boolean hasFocus) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onWindowFocusChanged(hasFocus);
		}
	}

	public void onSaveInstanceState(final Bundle outState) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onSaveInstanceState(outState);
		}
	}

	public void onBackPressed() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onBackPressed();
		}
	}

	public void onRequestPermissionsResult(final int requestCode,
										   final String[] permissions, final int[] grantResults) {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	public void release() {
		Iterator<SPlugin> i = plugins.iterator();
		SPlugin plugin;

		while (i.hasNext()) {
			plugin = i.next();
			plugin.release();
		}
	}
}
