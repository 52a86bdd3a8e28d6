// Stand-in for Google Mobile Ads (MobileAds): no ad server can be reached here; it only records the
// application id it was initialized with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	private static String applicationId;

	public static synchronized void initialize(Context context, String applicationId) {
		MobileAds.applicationId = applicationId;
	}

	/** The id given to the last initialize call, or null before any. */
	public static synchronized String getApplicationId() {
		return applicationId;
	}
}
