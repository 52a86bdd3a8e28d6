package com.dralevan.utils;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

public class RDZoomInAnimator {
	public RDZoomInAnimator(List<String> _zoomInList, TextView _placeHolder, Activity _activity){
		// The thread starts at construction and keeps the activity referenced until it finishes.
		Thread th = new HandlerThread(_zoomInList, _placeHolder, _activity);
		th.start();
	}
	public class HandlerThread extends Thread{
		List<String> zoomInList   = null;
		TextView placeHolder      = null;
		int currentCount          = 0;
		Activity activity         = null;
		public HandlerThread(List<String> _zoomInList, TextView _placeHolder, Activity _activity){
			this.zoomInList   			= _zoomInList;
			this.placeHolder  			= _placeHolder;
			this.activity               = _activity;
		}
		@Override
		public void run() {
			// The loop ends once the activity is finishing. Every 1.5 seconds it posts a no-op to
			// the UI thread and ignores interruption.
			while(!activity.isFinishing()){
				Runnable runnable = new Runnable() {
					@Override
		            public void run() {
						// no-op on the UI thread
					}
				};
				activity.runOnUiThread(runnable);
				try {
					Thread.sleep(1500);
				} catch (Exception e) {}
			}
		}
	}
}
