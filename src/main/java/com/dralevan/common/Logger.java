/*
 * Static wrappers over android.util.Log. Concatenating with "" passes a null message on as the
 * text "null" instead of null.
 */
package com.dralevan.common;

import android.util.Log;

/**
 * Static log helpers over android.util.Log, used across the app.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, "" + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void error(String tag, Throwable e) {
		// Logs the throwable's toString as the message, followed by its stack trace.
		Log.e(tag, "" + e, e);
	}

	public static void error(Throwable e) {
		error("RDApp", e);
	}

	public static void showCallStack() {
		// The Throwable is never thrown; it is created only so its trace of the current call stack
		// can be logged at debug level.
		Log.d("RDApp", Log.getStackTraceString(new Throwable("call stack")));
	}
}
