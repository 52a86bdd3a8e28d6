// Stand-in for Google Play services analytics (Logger): the stand-in sends nothing, so it has
// nothing to log at any level.
package com.google.android.gms.analytics;

public class Logger {

	public void setLogLevel(int logLevel) {
	}
}
