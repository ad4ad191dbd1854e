/*
 * Persists requests in a SQLite table so they can be re-sent later with a bounded number of
 * retries. init must run first; until then each database method returns false or null. startAll
 * loads every stored row and re-sends it, deleting the row on success or once failures reach
 * maxRetryTimes, and otherwise saving the higher retry count. A separate in-memory list tracks
 * live SRequest instances, and removing one from it cancels it.
 */
package com.s.core.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SRequestCacheManager {
	
	/*** instance ***/
	private static SRequestCacheManager sInstance;
	
	/*** sqlite ***/
	private final String DB_NAME 		= "ht_game_proxy_request_cache.db";
	private final int DB_VERSION 		= 1;
	private final String TBL_HISTORY 	= "history";
	
	/*** sql helper ***/
	private SQLiteOpenHelper sqlHelper;
	
	/*** data ***/
	private int maxRetryTimes 				= 5;
	private List<SRequest> tempRequests 	= new ArrayList<SRequest>();

	private SRequestCacheManager() {
	}
	
	public static SRequestCacheManager getInstance() {
		if (sInstance == null)
			sInstance = new SRequestCacheManager();
		return sInstance;
	}
	
	public void init(Context context) {
		sqlHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Column order here fixes the indexes read in getAllRequestCaches: 0 req_id, 1
				// http_mode, 2 url, 3 params, 4 retry_count.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_HISTORY + " (req_id CHAR(30), http_mode INTEGER, url TEXT, params TEXT, retry_count INTEGER)");
			}
		};
	}
	
	public void setMaxRetryTimes(int maxRetryTimes) {
		if (maxRetryTimes > 0)
			this.maxRetryTimes = maxRetryTimes;
	}
	
	public void addTempRequest(SRequest s_request) {
		// Removing first avoids duplicates, but removeTempRequest cancels the instance and drops
		// its listener, so adding a request already in the list cancels it.
		removeTempRequest(s_request);
		tempRequests.add(s_request);
	}

	public boolean removeTempRequest(SRequest s_request) {
		for (SRequest request : tempRequests) {
			// Matches by identity, not equals.
			if (request == s_request) {
				request.cancelAndClearListenner();
				return tempRequests.remove(request);
			}
		}
		return false;
	}
	
	public boolean addRequestCache(String id, SRequest request) {
		return addRequestCache(new SRequestCache(id, request));
	}
	
	public boolean addRequestCache(SRequestCache request) {
		boolean result = false;
		if (isValidDB() && request != null) {
			// Deleting any row with the same id first keeps ids unique, and a re-added request
			// starts again at retry count 0.
			removeRequestCache(request.id);
			SQLiteDatabase db = sqlHelper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("req_id", request.id);
			values.put("http_mode", request.method);
			values.put("url", request.url);
			// Params are stored as JSON text, or as an empty string when null; the empty string
			// reads back through str2map as an empty map.
			values.put("params", request.params != null ? new JSONObject(request.params).toString() : "");
			values.put("retry_count", 0);
			result = db.insert(TBL_HISTORY, null, values) != -1;
		}
		return result;
	}
	
	public List<SRequestCache> getAllRequestCaches() {
		if (isValidDB()) {
			List<SRequestCache> rs = new ArrayList<SRequestCache>();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();
			Cursor cursor = db.query(TBL_HISTORY, null, null, null, null, null, null);
			 while (cursor.moveToNext()) {
		        SRequestCache s_request = new SRequestCache();
		        s_request.id 			= cursor.getString(0).trim();
		        s_request.method 		= cursor.getInt(1);
		        s_request.url 			= cursor.getString(2).trim();
		        s_request.params 		= str2map(cursor.getString(3).trim());
		        s_request.retryTimes 	= cursor.getInt(4);
		        rs.add(s_request);
		    }
			cursor.close();
			return rs;
		}
		return null;
	}
	
	public boolean removeRequestCache(String requestId) {
		return isValidDB() ? sqlHelper.getReadableDatabase().delete(TBL_HISTORY, "req_id = ?", new String[] { requestId }) > 0 : false;
	}

	public boolean updateRequestCache(String requestId, int retryTimes) {
		if (isValidDB()) {
			SQLiteDatabase db = sqlHelper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("retry_count", retryTimes);
			return db.update(TBL_HISTORY, values, "req_id = ?", new String[] { requestId }) > 0;
		}
		return false;
	}

	public boolean updateRequestCache(SRequestCache request) {
		return updateRequestCache(request.id, request.retryTimes);
	}
	
	public void startRequestCache(final SRequestCache requestCache) {
		if (requestCache != null) {
			// Cancels any earlier run of this cache and replaces its listener so the result only
			// updates the stored row.
			requestCache.cancelAndClearListenner();
			requestCache.setListenner(new SRequestListenner() {
				@Override
				public void onSuccess(String response) {
					removeRequestCache(requestCache.id);
				}
				@Override
				public void onFailure(int httpcode, String msg) {
					// The count comes from the copy loaded from the database, so with the default
					// limit a request stored at 4 fails to 5 and its row is deleted, while one at
					// 2 is saved as 3.
					int newRetryCount = requestCache.retryTimes + 1;
					if (newRetryCount >= maxRetryTimes)
						removeRequestCache(requestCache.id);
					else
						updateRequestCache(requestCache.id, newRetryCount);
				}
			});
			requestCache.asyncExecute();
		}
	}
	
	public void startAll() {
		List<SRequestCache> rs = getAllRequestCaches();
		if (rs != null) {
			for (SRequestCache r : rs)
				startRequestCache(r);
		}
	}
	
	private boolean isValidDB() {
		return sqlHelper != null && sqlHelper.getReadableDatabase() != null;
	}

	/**
	 * 将JSON格式的字符串还原为Map；旧版本保存的Map.toString()格式按原方式还原
	 */
	private Map<String, String> str2map(String str) {
		Map<String, String> rs = new HashMap<String, String>();
		// A string starting with {" is read as JSON; a parse error is printed and the keys read
		// before it are returned.
		if (str.startsWith("{\"")) {
			try {
				JSONObject json = new JSONObject(str);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					rs.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rs;
		}
		// Text not in JSON form is read as Map.toString() output: for example {a=1, b=2} loses its
		// braces, splits on commas into a=1 and b=2, and each part splits on = into a trimmed key
		// and value.
		str = str.replace("{", "");
		str = str.replace("}", "");
		str = str.trim();
		String[] kvs = str.split(",");
		for (String kv : kvs) {
			String[] tmp = kv.split("=");
			// 跳过没有键值对的项，如空参数
			if (tmp.length < 2)
				continue;
			rs.put(tmp[0].trim(), tmp[1].trim());
		}
		return rs;
	}
}
