/*
 * Common base for non-fragment screens. onCreate prepares the analytics tracker, and onStart and
 * onStop send paired Google Analytics reports. onStart also records this activity in
 * RDAppNavigation, so the most recently started screen is the current one. Tooltip flags are kept
 * in PropertiesDatabase as the strings "0" and "1".
 */
package com.dralevan.view;

import android.app.Activity;
import android.os.Bundle;

import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.common.RDApplication;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.network.RDConnectionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Base for plain screens. It sets up analytics on create, records itself as the current activity
 * on start, and on destroy clears that (while it is still this screen) and its connection
 * listeners.
 */
public class BaseActivity extends Activity implements Observer {
	private static final String TAG = "baseActivity";
	private boolean needFont = true;
	protected String SCREEN_NAME = null;
	private static BaseActivity instance;

	/**
	 * No-op default, so subclasses registered with a model can override it.
	 */
	@Override
	public void onNotify(EventData data) {
	}

	protected Tracker mTracker;
	protected boolean wasInBackground = false;

	/**
	 * Any exception is swallowed so analytics setup cannot stop onCreate; after a failure mTracker
	 * may be null or only partly configured.
	 */
	private void initAnalytics() {
		try {
			mTracker = RDApplication.getDefaultTracker();
			mTracker.setAppVersion(AnalyticsTrackerUtils.getVersionString(this));
			GoogleAnalytics.getInstance(this).getLogger()
					.setLogLevel(2);
			// getClass() gives the runtime subclass, and Class.toString() adds a "class " prefix,
			// e.g. "class com.dralevan.view.AvnnMainActivity".
			mTracker.setScreenName(getClass().toString());
			Logger.info(TAG, "setting screen name**********"
					+ getClass().toString());
		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initAnalytics();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "On Destroy called");

		needFont = true;
		RDAppNavigation.clearCurrentOpenActivity(this);
		Logger.info(TAG, "Destroying activity" + this);
		RDConnectionManager.getInstance().removeAllListenersForObject(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		Logger.info(TAG, "actvity on start called*****" + needFont);
		RDAppNavigation.setCurrentOpenActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Returns the stored string: "0" for a key never set, and "1" after setTooltipDisplayed.
	 * Callers compare strings, not booleans.
	 */
	public String isTooltipDisplayed(String tooltipName) {
		return PropertiesDatabase.getInstance().getString(tooltipName, "0");

	}

	public void setTooltipDisplayed(String tooltipName) {
		Logger.info(TAG, "Setting displayed tooltip for key:" + tooltipName);
		PropertiesDatabase.getInstance().addProperty(tooltipName, "1");

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

}
