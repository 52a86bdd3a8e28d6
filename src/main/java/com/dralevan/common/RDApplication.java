/*
 * Application subclass that sets up process-wide services in onCreate: the background manager, the
 * core singletons, the shared image loader, and a Google Analytics exception reporter installed as
 * the default uncaught-exception handler. The order matters, because initSingletons sets
 * RDAppManager's context, and getDefaultTracker then needs that context to reach GoogleAnalytics.
 */
package com.dralevan.common;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dralevan.R;
import com.dralevan.db.RDDatabaseManager;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.BackgroundManager;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class RDApplication extends MultiDexApplication{
	private static Tracker mTracker;
	public static boolean isInBackground = false;
    public static long lastForegroundTransition = 0L;

    public RDApplication(){
	
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.debug("RDApplication", "Setting the color ...");
		BackgroundManager.get(this);
		initSingletons();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // The reporter receives the previous default handler, so an uncaught exception is reported
        // to analytics and then still passed on to that handler.
        ExceptionReporter reporter = new ExceptionReporter(
                getDefaultTracker(),Thread.getDefaultUncaughtExceptionHandler(),
                getApplicationContext());

        // Set your analytics error handling class to log to analytics
        reporter.setExceptionParser(new AnalyticsExceptionParser());

        // Make the reporter the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(reporter);
	}


    /**
     * Builds the crash description that analytics stores, for example "Thread: main, Exception:
     * java.lang.IllegalStateException ..." followed by the full stack trace.
     */
    public static class AnalyticsExceptionParser implements ExceptionParser {

    	@Override
    	public String getDescription(String p_thread, Throwable p_throwable) {
            String stacktrace = Log.getStackTraceString(p_throwable);
            return "Thread: " + p_thread + ", Exception: " + stacktrace;
    	}

    	}

        /**
         * Created on the first call and reused afterwards; the method is synchronized so that
         * concurrent first calls cannot build two trackers.
         */
        synchronized public static Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(RDAppManager.getInstance().getContext());
            mTracker = analytics.newTracker(R.xml.analytics);

        }
        return mTracker;
    }
	
	/**
	 * RDAppManager.setContext comes first because PropertiesDatabase and getDefaultTracker both
	 * read that context.
	 */
	protected void initSingletons()
	{
		RDAppManager.getInstance().setContext(this);
	    RDConnectionManager.getInstance();
	    
	    RDDatabaseManager.getInstance();
	}
	

	public void customAppMethod()
	{
	}

}
