// Stand-in for Google Mobile Ads (AdRequest): a plain request object, built empty as the app does.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
