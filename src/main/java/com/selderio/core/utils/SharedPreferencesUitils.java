package com.selderio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @category Shared Preferences use to handle for data as key & value
 * 
 */
public class SharedPreferencesUitils {
	private static final String CONFIGURATION_NAME = "SHARED_PREF_SETTING";
	private SharedPreferences mShareRefs = null;

	/**
	 * Open the default Shared Preferences.
	 * @param context
	 */
	public SharedPreferencesUitils(Context context){
		// Every instance opened with the same name reads and writes the same file. MODE_PRIVATE
		// keeps it readable only by this app.
		mShareRefs = context.getSharedPreferences(CONFIGURATION_NAME, Context.MODE_PRIVATE);
	}
	/**
	 * Open the Shared Preferences with the given name.
	 * @param context
	 * @param key
	 */
	public SharedPreferencesUitils(Context context, String key){
		// key is the preferences file name, not an entry key.
		mShareRefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}
	/**
	 * Save data into Shared Preferences.
	 * @param key
	 * @param value
	 */
	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = mShareRefs.edit();
		// commit writes to disk before returning, so it blocks the calling thread.
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Get data from Shared Preferences with key.
	 * @param key
	 */
	public String getString(String key) {
		// A missing key gives "", so a stored "" and an absent key look the same.
		return mShareRefs.getString(key, "");
	}

	/**
	 * Get data from Shared_preferences with key value.
	 * @param key
	 * @param defaultValue
	 */
	public String getString(String key, String defaultValue) {
		return mShareRefs.getString(key, defaultValue);
	}

	/**
	 * Save data into Shared Preferences.
	 * @param key
	 * @param value
	 */
	public void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mShareRefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Get data from Shared Preferences with key.
	 * @param key
	 */
	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return mShareRefs.getBoolean(key, false);
	}
}
