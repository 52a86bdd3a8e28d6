package com.dralevan.view;

import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;

/**
 * Groups a DonutProgress with a view and a type. The constructor leaves tag null.
 */
public class TempViewWrapper {

	DonutProgress p;
	String type;
	View v;
	String tag;

	public TempViewWrapper(DonutProgress d, View v, String type) {
		this.p = d;
		this.v = v;
		this.type = type;
	}
}
