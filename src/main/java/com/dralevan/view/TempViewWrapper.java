/*
 * Holds a donut progress widget with its view and a type string; tag stays null unless set
 * directly.
 */
package com.dralevan.view;

import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;

public class TempViewWrapper {

	DonutProgress progress;
	String type;
	View view;
	String tag;

	public TempViewWrapper(DonutProgress progress, View view, String type) {
		this.progress = progress;
		this.view = view;
		this.type = type;
	}
}
