// Stand-in for Firebase Realtime Database (FirebaseDatabase): the app only turns persistence on, which
// is recorded (there is no database server here).
package com.google.firebase.database;

public class FirebaseDatabase {

	private static FirebaseDatabase instance;
	private boolean persistenceEnabled;

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			instance = new FirebaseDatabase();
		}
		return instance;
	}

	public synchronized void setPersistenceEnabled(boolean enabled) {
		persistenceEnabled = enabled;
	}

	public synchronized boolean isPersistenceEnabled() {
		return persistenceEnabled;
	}
}
