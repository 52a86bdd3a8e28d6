// Stand-in for Google Play services analytics (ExceptionParser): turns a crash into the description
// that ExceptionReporter records.
package com.google.android.gms.analytics;

public interface ExceptionParser {

	String getDescription(String threadName, Throwable throwable);
}
