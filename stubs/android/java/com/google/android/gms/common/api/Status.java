// Stand-in for Google Play services (Status): the result type of ResultCallback<Status>.
package com.google.android.gms.common.api;

public class Status {
}
