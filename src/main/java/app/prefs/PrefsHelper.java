/*
 * Wraps one private preferences file behind static getters and setters. init must run first; until
 * then every getter returns its default and every put does nothing. The Sync puts call commit,
 * which writes to storage before returning, while the Async puts call apply, which updates memory
 * at once and writes in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private static SharedPreferences prefs;
	
	private static final String PREFS_NAME = "beiliao";
	
	public static String getString(String key, String def) {
		if(prefs != null) {
			return prefs.getString(key, def);
		}
		return def;
	}
	
	public static int getInt(String key, int def) {
		if(prefs != null) {
			return prefs.getInt(key, def);
		}
		return def;
	}
	
	public static boolean getBoolean(String key, boolean def) {
		if(prefs != null) {
			return prefs.getBoolean(key, def);
		}
		return def;
	}
	
	/**
	 * Each put opens its own editor, so several values set in a row are written as separate
	 * commits, not as one batch.
	 */
	public static void putStringSync(String key, String value) {
		if(prefs != null) {
			prefs.edit().putString(key, value).commit();
		}
	}
	
	public static void putStringAsync(String key, String value) {
		if(prefs != null) {
			prefs.edit().putString(key, value).apply();
		}
	}
	
	public static void putIntSync(String key, int value) {
		if(prefs != null) {
			prefs.edit().putInt(key, value).commit();
		}
	}
	
	public static void putIntAsync(String key, int value) {
		if(prefs != null) {
			prefs.edit().putInt(key, value).apply();
		}
	}
	
	public static void putBooleanSync(String key, boolean value) {
		if(prefs != null) {
			prefs.edit().putBoolean(key, value).commit();
		}
	}
	
	public static void putBooleanAsync(String key, boolean value) {
		if(prefs != null) {
			prefs.edit().putBoolean(key, value).apply();
		}
	}

	public static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

}
