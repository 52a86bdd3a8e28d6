/*
 * Reports this device's Firebase registration token to the server as an RDM message. The report is
 * sent whenever Firebase refreshes the token, and also when sendGCMCode finds a token already
 * available.
 */
package com.dralevan.fcm;

import android.content.Context;

import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class RDFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "RDFirebaseInstanceIDService";

	/**
	 * Called if InstanceID token is updated; sends the new token to the server.
	 */
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.debug(TAG, "Refreshed token: " + refreshedToken);

		sendRegistrationToServer(refreshedToken);
	}

	public static void sendRegistrationToServer(String token) {
		Logger.debug(TAG, "Inside sendRegistrationToServer : " + token);
		
		// The message is addressed by a handler string and carries the token as "gcm_user_code"
		// along with the device id from RDAppManager.
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateGCMCode");
		rdm.setRDMProperty("gcm_user_code", token);
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());

		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public static void sendGCMCode(Context context) {
		// Firebase is initialised before the token is read. If no token has been issued yet,
		// nothing is sent here, and onTokenRefresh sends it once Firebase provides one.
		FirebaseApp.initializeApp(context);

		String token = FirebaseInstanceId.getInstance().getToken();
		Logger.debug(TAG, "SplashActivity : Inside create ... token = " + token);
		if (token != null) {
			RDFirebaseInstanceIDService.sendRegistrationToServer(token);
		}
	}
}
