/*
 * Gives screens that host fragments the same base behaviour as BaseActivity, built on the
 * support-library FragmentActivity. That covers tracker setup on create, paired Google Analytics
 * start and stop reports, current-activity registration on start, and connection-listener and
 * current-activity cleanup on destroy. Tooltip flags are stored as "0" or "1". The two classes
 * share no code, so a change to one has to be repeated in the other.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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

public class BaseFragmentActivity extends FragmentActivity implements Observer {
	private static final String TAG = "baseFragmentActivity";
	private boolean needFont = true;

	protected Tracker mTracker;
	protected String SCREEN_NAME = null;
	protected boolean wasInBackground = false;

	@Override
	public void onNotify(EventData data) {
	}
	
	/**
	 * Only forwards to super, without setIntent, so getIntent keeps returning the original intent
	 * unless a subclass replaces it.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
	   super.onNewIntent(intent);
	   
	}

	/**
	 * Exceptions are swallowed, leaving mTracker possibly null or partly set; the screen name is
	 * the runtime class's toString.
	 */
	private void initAnalytics() {
		try {
			mTracker = RDApplication.getDefaultTracker();
			mTracker.setAppVersion(AnalyticsTrackerUtils.getVersionString(this));
			GoogleAnalytics.getInstance(this).getLogger()
					.setLogLevel(2);
			Logger.info(TAG, "setting screen name**********"
					+ getClass().toString());
			mTracker.setScreenName(getClass().toString());
		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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

		Logger.info(TAG, "Destroying activity" + this);
		// Connection manager callbacks to this destroyed activity are dropped. The current
		// activity is then cleared, unless a next screen's onStart has already replaced it.
		RDConnectionManager.getInstance().removeAllListenersForObject(this);

		needFont = true;
		RDAppNavigation.clearCurrentOpenActivity(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Logger.info(TAG, "actvity on start called*****" + needFont);
		// Runs on every start, so the most recently started screen becomes current.
		RDAppNavigation.setCurrentOpenActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	/**
	 * Returns "0" for a key never set and "1" once setTooltipDisplayed has run for it.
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
