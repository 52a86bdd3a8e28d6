package com.dralevan.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dralevan.common.Logger;
import com.dralevan.common.RDApplication;

import java.util.ArrayList;

/**
 * Tells whether the app is in the foreground, from the activity lifecycle: the app goes to the
 * foreground when its first activity starts and to the background when its last started activity
 * stops (not for a configuration change). It keeps RDApplication.isInBackground and
 * lastForegroundTransition up to date and calls its listeners on the UI thread.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = "BackgroundManager";
	private static BackgroundManager instance = null;

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private Application application = null;
	private int startedActivities = 0;

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	/**
	 * Creates the manager on the first call and follows the activities of the given application;
	 * until one of them starts the app counts as in the background. The listeners stay with the
	 * one manager.
	 */
	public static BackgroundManager get(Application application) {
		if (instance == null) {
			instance = new BackgroundManager();
		}
		if (instance.application != application) {
			instance.application = application;
			instance.startedActivities = 0;
			RDApplication.isInBackground = true;
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/**
	 * Null until get(Application) has run.
	 */
	public static BackgroundManager get() {
		return instance;
	}

	private BackgroundManager() {
	}

	public void registerListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		if (startedActivities == 1 && RDApplication.isInBackground) {
			Logger.debug(TAG, "became foreground");
			RDApplication.isInBackground = false;
			RDApplication.lastForegroundTransition = System.currentTimeMillis();
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
		// An activity recreated for a configuration change starts again at once.
		if (startedActivities == 0 && !activity.isChangingConfigurations()) {
			Logger.debug(TAG, "became background");
			RDApplication.isInBackground = true;
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
