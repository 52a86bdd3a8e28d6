package com.dralevan.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * A background thread with a Looper that runs the work handed to execute, one piece after the
 * other, in order. Work that needs a Looper (handlers, location requests) can run there.
 */
public class RDLooperExecutor extends HandlerThread implements Executor {

	private Handler handler = null;

	public RDLooperExecutor() {
		super("RDLooperExecutor");
		setDaemon(true);
	}

	/**
	 * Starts the thread unless it was started before.
	 */
	public synchronized void requestStart() {
		if (getState() == State.NEW) {
			start();
		}
	}

	/**
	 * Queues the work; starts the thread if needed.
	 */
	@Override
	public void execute(Runnable work) {
		requestStart();
		synchronized (this) {
			if (handler == null) {
				handler = new Handler(getLooper());
			}
		}
		handler.post(work);
	}
}
