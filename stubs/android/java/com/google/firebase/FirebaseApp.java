// Stand-in for Firebase (FirebaseApp): no Firebase project or servers here; the default app is only
// kept in memory.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

	private static final List<FirebaseApp> apps = new ArrayList<FirebaseApp>();

	private FirebaseApp() {
	}

	/** Makes the default app on the first call; later calls return it. */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (apps.isEmpty()) {
			apps.add(new FirebaseApp());
		}
		return apps.get(0);
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		return new ArrayList<FirebaseApp>(apps);
	}
}
