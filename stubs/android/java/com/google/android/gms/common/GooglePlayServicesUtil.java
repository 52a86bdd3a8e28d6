// Stand-in for Google Play services (GooglePlayServicesUtil): the Play services used by the app are
// the stand-ins compiled with it, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
