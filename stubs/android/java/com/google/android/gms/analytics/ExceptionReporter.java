// Stand-in for Google Play services analytics (ExceptionReporter): records an uncaught exception as a
// hit {hitType=exception, description, fatal=true} on the tracker, then hands it to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler next;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
		this.tracker = tracker;
		this.next = next;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("hitType", "exception");
		hit.put("description", parser != null ? parser.getDescription(thread.getName(), throwable)
				: throwable.toString());
		hit.put("fatal", "true");
		tracker.send(hit);
		if (next != null) {
			next.uncaughtException(thread, throwable);
		}
	}
}
