/*
 * Handles the deep-link resolver's answer for one link. On success it merges the parameters into
 * the map given at construction, saves that map as JSON under "deeplinkAttribution", then hands it
 * to the conversion listener. On error it saves the unmerged map and reports the failure, but only
 * when a listener is set. Saving is skipped once the weakly held context is gone.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class DeepLinkAttributionCallback implements DeepLinkResolver.Callback
{
	
	DeepLinkAttributionCallback(AppsFlyerLib appsFlyerLib, Map<String, String> map, WeakReference<Context> reference)
	{
		this.appsFlyerLib = appsFlyerLib; 
		this.map = map;
		this.reference = reference;
	}

	private AppsFlyerLib appsFlyerLib; 
	private Map<String, String> map;
	private WeakReference<Context> reference;
	
	@Override
	public final void onSuccess(Map<String, String> attribution) 
	{
		 // Entries from attribution overwrite same-named keys in this.map, which is changed in place
		 // rather than copied.
		 Iterator<String> iterator = attribution.keySet().iterator();
         while (iterator.hasNext())
         {
           String key = iterator.next();
           this.map.put(key, attribution.get(key));
         }
      report(this.map);
      AppsFlyerLib.notifyAppOpenAttribution(this.map);
	}

	@Override
	public final void onError(String error)
    {
      if (AppsFlyerLib.conversionListener != null)
      {
        // Here the map holds only what the caller put in, such as just the "link" entry.
        report(this.map);
        AppsFlyerLib.conversionListener.onAttributionFailure(error);
      }
    }

    private void report(Map<String, String> map)
    {
      if (reference.get() != null)
      {
        String jsonStr = new JSONObject(map).toString();
        AppsFlyerLib.saveAttributionValue(reference.get(), "deeplinkAttribution", jsonStr);
      }
    }
};
