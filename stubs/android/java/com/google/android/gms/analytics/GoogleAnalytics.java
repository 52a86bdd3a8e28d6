// Stand-in for Google Play services analytics (GoogleAnalytics): there is no Play services host here,
// so nothing is sent; trackers keep their hits in memory and activity reports are recorded.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();
	private final List<String> activityReports = new ArrayList<String>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The configuration resource is not read: the tracker only records what it is given. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized void reportActivityStart(Activity activity) {
		activityReports.add("start " + activity.getClass().getName());
	}

	public synchronized void reportActivityStop(Activity activity) {
		activityReports.add("stop " + activity.getClass().getName());
	}

	/** "start <activity class>" / "stop <activity class>" in the order they were reported. */
	public synchronized List<String> getActivityReports() {
		return new ArrayList<String>(activityReports);
	}
}
