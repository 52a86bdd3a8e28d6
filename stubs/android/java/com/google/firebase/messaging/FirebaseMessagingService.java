// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): an ordinary Service; no FCM
// connection here, so each start intent becomes a data message (extra "from" = sender, other extras = data).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
			Map<String, String> data = new HashMap<String, String>();
			for (String key : extras.keySet()) {
				if (!key.equals("from")) {
					data.put(key, String.valueOf(extras.get(key)));
				}
			}
			onMessageReceived(new RemoteMessage(extras.getString("from"), data, null));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
