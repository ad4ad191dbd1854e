// Stand-in for the Adjust SDK's Adjust: keeps the config it was started with, whether the app is in the foreground, and every event tracked (no network), for the tests to read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    /** The config of the last onCreate, null before it. */
    public static AdjustConfig config = null;
    /** True between onResume and onPause. */
    public static boolean resumed = false;
    /** Every event tracked, oldest first. */
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}
