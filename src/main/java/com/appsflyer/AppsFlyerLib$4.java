package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback that merges its results into the map given at construction, then stores that map as
 * JSON under "deeplinkAttribution".
 */
final class AppsFlyerLib$4 implements t.b
{
	
	AppsFlyerLib$4(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference)
	{
		appsFlyerLib = paramAppsFlyerLib; 
		map = paramMap;
		reference = paramWeakReference;
	}

	private AppsFlyerLib appsFlyerLib; 
	private Map map;
	private WeakReference reference;
	
	@Override
	public final void onSuccess(Map<String, String> paramMap) 
	{
		 // Entries from paramMap overwrite same-named keys in this.map, which is changed in place
		 // rather than copied.
		 Iterator localIterator = paramMap.keySet().iterator();
         while (localIterator.hasNext())
         {
           String str = (String)localIterator.next();
           this.map.put(str, (String)paramMap.get(str));
         }
      report(this.map);
      AppsFlyerLib.access$4900(this.map);
	}

	@Override
	public final void onError(String paramString)
    {
      // With no conversion listener set, an error stores nothing and is dropped.
      if (AppsFlyerLib.conversionListener != null)
      {
        report(this.map);
        AppsFlyerLib.conversionListener.onAttributionFailure(paramString);
      }
    }

    private void report(Map<String, String> map)
    {
      // The Context is held weakly; once it has been collected, the value is not saved.
      if (reference.get() != null)
      {
        String jsonStr = new JSONObject(map).toString();
        AppsFlyerLib.saveAttributionValue((Context)reference.get(), "deeplinkAttribution", jsonStr);
      }
    }
};
