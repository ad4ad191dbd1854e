/*
 * Loads a JSON config file from the app's assets. openFile opens the asset stream, openTextFile
 * reads it into one string, and getSDKOriginData parses that string into a JSONObject.
 */
package com.jalmezo.platform.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class DALFileReader {

	final private String SDK_CONFIG_FILE_NAME = "ht_proxy_config.json";

	public DALFileReader(){
		
	}
	/**
	 * Returns null when the asset cannot be read or its text cannot be parsed as a JSON object.
	 */
	public JSONObject getSDKOriginData(Context context) {
		JSONObject jsonObject =null;
		String ret = openTextFile(context, SDK_CONFIG_FILE_NAME);
		if (ret == null) {
			return null;
		}
		try {
			jsonObject = new JSONObject(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return jsonObject;
	}

	/**
	 * Returns null for a null context, an empty name, or an asset that cannot be opened.
	 */
	public static InputStream openFile(Context context, String fileNamae) {
		if (context == null) {
			DALLog.e("HTFileReader openFile context is null");
			return null;
		}
		if (DALUtils.isNullOrEmpty(fileNamae)) {
			DALLog.e("HTFileReader openFile fileNmae is null");
			return null;
		}
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(fileNamae);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Returns null only when the stream could not be opened. A readable empty asset gives "".
	 */
	public static String openTextFile(Context context, String fileNamae) {
		String ret = null;
		InputStream inputStream = openFile(context, fileNamae);
		if (inputStream != null) {
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			ret = "";
			try {
				// Lines are joined without their line breaks. If reading fails partway, the text
				// read so far is returned.
				while ((line = buffreader.readLine()) != null)
					ret += line;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing the BufferedReader also closes the wrapped reader and the asset
					// stream.
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
