// Stand-in for the AppsFlyer SDK's deep-link resolver (its obfuscated class `t`): reads the attribution parameters from the deep link itself (no network) and answers through `DeepLinkResolver.Callback`.
package com.appsflyer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class DeepLinkResolver {

    interface Callback {
        void onSuccess(Map<String, String> attribution);

        void onError(String error);
    }

    /**
     * The query parameters of the link are its attribution; a link that has none, or cannot
     * hold any, is an error.
     */
    static void resolve(Uri link, Callback callback) {
        if (!link.isHierarchical()) {
            callback.onError("cannot read the deep link " + link);
            return;
        }
        Set<String> names = link.getQueryParameterNames();
        if (names.isEmpty()) {
            callback.onError("the deep link " + link + " holds no attribution parameters");
            return;
        }
        Map<String, String> attribution = new HashMap<>();
        for (String name : names) {
            attribution.put(name, link.getQueryParameter(name));
        }
        callback.onSuccess(attribution);
    }
}
