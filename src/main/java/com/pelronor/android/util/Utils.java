/*
 * Reads keys from property files under assets and opens asset streams. It also stores and reads
 * strings, booleans and ints in the app's private preference file named by Constant.PREFS_NAME,
 * and each preference call opens that file anew through preferences.
 */
package com.pelronor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties and assets of the app, and its preference file (the one BaseActivity and
 * HttpService use too).
 */
public class Utils {

	/** The value of key in the properties file under assets, or null when it has none. */
	public static String readProperties(Context context, String file, String key) {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(file);
			try {
				// Decoding as UTF-8 lets values hold characters that a raw-stream Properties.load,
				// which reads ISO-8859-1, would garble.
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the file can't be opened or read, props stays empty or partly loaded, and the lookup
		// can give null.
		return props.getProperty(key);
	}

	/** The asset's stream, or null when it can't be opened. */
	public static InputStream getAssetsFile(Context context, String fileName) {
		try {
			// The caller owns the stream and must close it.
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		// commit writes before returning. Its boolean result is not passed on, and the overload
		// used is chosen by the value's type.
		preferences(context).edit().putString(key, value).commit();
	}

	public static void setSharedPreferences(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setSharedPreferences(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}

	public static String getSharedPreferencesString(Context context, String key, String defValue) {
		// Gives defValue when the key is absent.
		return preferences(context).getString(key, defValue);
	}

	public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static int getSharedPreferencesInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}
}
