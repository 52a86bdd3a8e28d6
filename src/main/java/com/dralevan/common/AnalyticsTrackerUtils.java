/*
 * Reports app events to the analytics tracker and formats the installed package's version for
 * display. The names of the Feature and Action enum constants become the hit's category and action
 * text. Both helpers catch every exception and log it through Logger instead of throwing.
 */
package com.dralevan.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends analytics event hits (feature, action, label) through the application's tracker.
 */
public class AnalyticsTrackerUtils {

	private static final String TAG = "AnalyticsTrackerUtils";

	/**
	 * The constant names are sent verbatim as the category, so renaming a constant changes the
	 * reported data.
	 */
	public enum Feature {
		GCM, UserModel, comment, createFeed, feedDetails, fileSelectorView, gallery, intro, login,
		newsDetails, resetPassword, userLoggedInMenu, userStory
	}

	public enum Action {
		add, clicked, fail, fetched, fetchpage, finish, open, received, show, slide_next, slide_prev,
		start, stop, submit, success, upload, viewed
	}

	public static void trackEvent(Context ctx, Feature feature, Action action, String label) {
		try {
			Tracker tracker = RDApplication.getDefaultTracker();
			// With no tracker available, the event is dropped without a log line.
			if(tracker != null) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(feature.name())
						.setAction(action.name())
						.setLabel(label)
						.build());
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	public static String getVersionString(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// For example, versionName "2.1" with versionCode 14 gives "2.1 (14)".
			return info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			Logger.error(TAG, e);
			// On failure the caller gets an empty string rather than null.
			return "";
		}
	}
}
