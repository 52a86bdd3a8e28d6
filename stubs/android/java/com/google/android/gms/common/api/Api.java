// Stand-in for Google Play services (Api): names an API added to a GoogleApiClient; the stand-in
// client needs no per-API setup.
package com.google.android.gms.common.api;

public final class Api {
}
