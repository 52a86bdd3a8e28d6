// Stand-in for Google Play services (ConnectionResult): the stand-ins are always available, so only
// SUCCESS is ever reported.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
