// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: hears the deep-link attribution and its failures.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
