/*
 * Keeps string, boolean and integer settings in the app's default SharedPreferences through one
 * lazily built instance. Its constructor reads RDAppManager's context, so that context must be set
 * before the first getInstance call. Each getter returns the caller's default when the key is null
 * or blank, when the key is missing, or when any exception is thrown.
 */
package com.dralevan.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralevan.network.RDNetworkHandler;

public class PropertiesDatabase {


	private static PropertiesDatabase instance = null;
	private SharedPreferences settings = null;

	public static PropertiesDatabase getInstance() {
		if (instance == null) { // Single Checked
			synchronized (RDNetworkHandler.class) {
				if (instance == null) { // Double checked
					instance = new PropertiesDatabase();
				}
			}
		}
		return instance;

	}

	private PropertiesDatabase() {

		settings = PreferenceManager.getDefaultSharedPreferences(RDAppManager.getInstance().getContext());
	}

	/**
	 * Also returns defaultVal when the stored value is not a String, because the
	 * ClassCastException from SharedPreferences is caught here.
	 */
	public String getString(String key, String defaultVal) {
		String value = defaultVal;
		if(key != null && !key.trim().equals("")) {
			try {
				if(settings.contains(key)) {
					value = settings.getString(key, defaultVal);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}
	public boolean getBoolean(String key, boolean defaultVal) {
		boolean value = defaultVal;
		if(key != null && !key.trim().equals("")) {
			try {
				value = settings.getBoolean(key, defaultVal);
				
			} catch (Exception e) {
				
			}
		}

		return value;
	}
	
	/**
	 * A null defaultVal cannot be unboxed for getInt; that exception is swallowed, so null comes
	 * back.
	 */
	public Integer getInteger(String key, Integer defaultVal) {
		Integer value = defaultVal;
		if(key != null && !key.trim().equals("")) {
			try {
				value = settings.getInt(key, defaultVal);
				
			} catch (Exception e) {
				
			}
		}

		return value;
	}
	
	

	public void addProperty(String name, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		// commit writes synchronously, and unlike the getters, name is not checked for null or
		// blank.
		editor.commit();
	}

}
