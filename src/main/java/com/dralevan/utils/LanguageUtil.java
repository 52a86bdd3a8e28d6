/*
 * Keeps the app's current language in the static locale, which RDM reads for its lang attribute.
 * initLocale loads it from the lang property, falling back to the default_language resource.
 * updateLanguage sets and stores a new value. setLocaleOnStart pushes the locale into the JVM
 * default and the context's resource configuration.
 */
package com.dralevan.utils;

import android.app.Activity;
import android.content.res.Configuration;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;

import java.util.Locale;

public class LanguageUtil {

	private static final String TAG = "LanguageUtil";

	/**
	 * English until initLocale or updateLanguage replaces it.
	 */
	public static Locale locale = new Locale("en");

	public static void initLocale() {
		String defaultLanguage = RDAppManager.getInstance().getContext().getResources()
				.getString(R.string.default_language);
		Logger.debug(TAG, "Inside updateLanguage : defaultLanguage = " + defaultLanguage);
		String localeString = PropertiesDatabase.getInstance().getString("lang", defaultLanguage);
		Logger.debug(TAG, "Inside updateLanguage : localeString = " + localeString);
		if (localeString != null) {
			locale = new Locale(localeString);
		}
	}

	public static void updateLanguage(String localeString) {
		Logger.debug(TAG, "Inside updateLanguage : " + localeString);
		locale = new Locale(localeString);

		PropertiesDatabase.getInstance().addProperty("lang", localeString);
	}

	public static void setLocaleOnStart() {
		Configuration config = RDAppManager.getInstance().getContext().getResources().getConfiguration();
		// Setting the JVM default also changes formatters that take no explicit locale, such as
		// several in DateTimeUtil.
		Locale.setDefault(locale);
		config.locale = locale;
		RDAppManager.getInstance().getContext().getResources()
				.updateConfiguration(config,
						RDAppManager.getInstance().getContext().getResources().getDisplayMetrics());
	}

	public static void updateLanguageConfiguration(Activity activity) {
		setLocaleOnStart();
		// The configuration is applied before the activity is finished.
		activity.finish();
	}
}
