package com.s.google;

import android.content.Context;

import com.s.core.analytics.SAnalytics;
import com.s.core.common.SDataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HTGoogleLog {

    /**
     * Returns immediately unless debug mode is on. It then sends date, location and content to the
     * server as the analytics label "googlelog", with the date formatted as yyyy-MM-dd HH:mm:ss in
     * the default time zone.
     */
    public static void send(Context context, String location, String message) {

        if (!SDataCenter.getInstance().isDebug()) return;

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);

        Map<String, String> param = new HashMap<String, String>();

        param.put("date", dateString);
        param.put("location", location);
        param.put("content", message);
        SAnalytics.sendData(context, "googlelog", param);
    }
}
