// Stand-in for Google Play services analytics (Tracker): keeps every hit it is sent in memory
// instead of sending it; read them with getHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String appVersion;
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public synchronized void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Keeps a copy of the hit with the tracker's current "screenName" and "appVersion" added when set. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put("screenName", screenName);
		}
		if (appVersion != null) {
			hit.put("appVersion", appVersion);
		}
		hits.add(hit);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
