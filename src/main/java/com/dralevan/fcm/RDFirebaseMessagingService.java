/*
 * Turns each incoming FCM message into a local notification. Tapping it opens MainActivity, with
 * every data-payload entry passed along as a string extra. The title and text come from the
 * "heading" and "message" payload keys. The notification is still posted when those keys are
 * missing, and the device's default notification ringtone is played by hand because the builder's
 * own sound is turned off.
 */
package com.dralevan.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

public class RDFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "RDFirebaseMessagingService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Logger.debug(TAG, "onMessageReceived From: " + "111 ");
		Logger.debug(TAG, "onMessageReceived From: " + remoteMessage.getFrom());

		// Both stay null when the data payload is empty, and the notification then shows no title
		// or text.
		String title=null, message=null; 
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());

			title = remoteMessage.getData().get("heading");
			message = remoteMessage.getData().get("message");
		}
		
		Logger.debug(TAG, "onMessageReceived From: " + "222 ");
		
		// The notification is shown whether or not the message had a data payload or a
		// notification part.
		sendNotification(title, message, remoteMessage.getData());

		Logger.debug(TAG, "onMessageReceived From: " + "333 ");
		
		if (remoteMessage.getNotification() != null) {
			Logger.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String heading, String messageBody, Map<String,String> data) {
		Logger.debug(TAG, "onMessageReceived From: " + "444 ");
		Logger.debug(TAG, "onMessageReceived From: " + "555 ");
		
	    boolean enableAvnnSpecificLandingPage = getResources().getBoolean(R.bool.enable_avnn_specific_landing_page);
	    
		Intent intent = new Intent(this, MainActivity.class);
		
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // With SINGLE_TOP, if MainActivity is already on top, that instance is reused instead of a
        // new one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Pass the data payload on to the activity
        Iterator<String> itor = data.keySet().iterator();
		 // Each data key is copied as a string extra, so the activity reads the same keys the
		 // server sent.
		 while(itor.hasNext()) {
			 String key = itor.next();
			 intent.putExtra(key, data.get(key));
		 }
        
		
		// PendingIntents with different request codes are kept apart, so each notification keeps
		// its own extras only if getMessageId returns a different value on each call.
		// FLAG_ONE_SHOT lets the intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, CommonUtils.getMessageId() /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Bitmap notificationLargeIconBitmap=null;
		
		notificationLargeIconBitmap = BitmapFactory.decodeResource(
				RDAppManager.getInstance().getContext().getResources(),
				R.drawable.icon_notification_large);
		
    	NotificationCompat.Builder notificationBuilder=null;
			// Setting the sound to null keeps the builder silent, so the ringtone played below is
			// the only sound.
			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon_notification).setLargeIcon(notificationLargeIconBitmap)
					.setContentTitle(heading).setContentText(messageBody).setAutoCancel(true)
					.setSound(null).setContentIntent(pendingIntent);
		
		
		// Any failure to play the ringtone is caught, so the notification is still posted.
		try {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
			ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}


		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting with an id that is already showing replaces that notification instead of adding
		// a new one.
		notificationManager.notify(CommonUtils.getMessageId().intValue()/* ID of notification */, notificationBuilder.build());
	}
}
