// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps its dev key and every event logged (no network), and attributes the deep link that opened the game through the project's DeepLinkAttributionCallback.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** SharedPreferences file of the kept attribution values. */
    public static final String PREFS_NAME = "appsflyer-data";

    public static AppsFlyerConversionListener conversionListener = null;

    /** The dev key of the last init, null before it. */
    public static String devKey = null;
    /** True once start has run. */
    public static boolean started = false;
    /** Every event logged as (name, values), oldest first. */
    public static final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private static AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(eventName, new HashMap<>(eventValues)));
    }

    /**
     * Attributes the deep link of the activity's Intent, when there is one: the link and the
     * attribution read from it are kept as "deeplinkAttribution" and handed to the conversion
     * listener; a failure reaches the listener.
     */
    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent().getData();
        if (link == null) {
            return;
        }
        Map<String, String> attribution = new HashMap<>();
        attribution.put("link", link.toString());
        DeepLinkResolver.resolve(link, new DeepLinkAttributionCallback(this, attribution, new WeakReference<Context>(activity)));
    }

    public static void saveAttributionValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Hands the kept deep-link attribution to the conversion listener.
     */
    static void notifyAppOpenAttribution(Map<String, String> attribution) {
        if (conversionListener != null) {
            conversionListener.onAppOpenAttribution(attribution);
        }
    }
}
