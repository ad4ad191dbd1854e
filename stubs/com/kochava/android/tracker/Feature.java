// Stand-in for the Kochava tracker's Feature: keeps the settings of each tracker made and every event and identity link it is given (no network), for the tests to read.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feature {

    public static final class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    /** Set by enableDebug. */
    public static boolean debug = false;
    /** The settings of every tracker made, oldest first. */
    public static final List<Map<String, Object>> trackerSettings = new ArrayList<>();
    /** Every standard event, oldest first. */
    public static final List<EventParameters> standardEvents = new ArrayList<>();
    /** Every custom event as (name, data), oldest first. */
    public static final List<Map.Entry<String, String>> events = new ArrayList<>();
    /** Every identity link, oldest first. */
    public static final List<Map<String, String>> identityLinks = new ArrayList<>();

    public Feature(Context context, HashMap<String, Object> settings) {
        trackerSettings.add(new HashMap<>(settings));
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public void eventStandard(EventParameters parameters) {
        standardEvents.add(parameters);
    }

    public void event(String eventName, String eventData) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, eventData));
    }

    public void linkIdentity(Map<String, String> identityLinkMap) {
        identityLinks.add(new HashMap<>(identityLinkMap));
    }
}
