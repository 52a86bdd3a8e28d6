/*
 * Broadcast receiver that scans incoming SMS messages for a one-time password and announces each
 * code it finds as an OTP_RECEIVED event through RDConnectionManager, with the code under the
 * "otp" property. Only messages whose sender matches a fixed pattern are examined. The static
 * enable and disable methods switch the receiver component on or off through the PackageManager,
 * so it gets broadcasts only while enabled.
 */
package com.dralevan.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dralevan.model.EventData;
import com.dralevan.network.RDConnectionManager;

public class RDOTPListener extends BroadcastReceiver{
	private static final String TAG = RDOTPListener.class.getName();
	private SharedPreferences preferences;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		//---get the SMS message passed in---
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String messageBody = null;
		String smsFrom = null;
		String otp = null;
		// A null bundle yields nothing. Each PDU is parsed and checked as its own message, so
		// every matching part dispatches its own event.
		if (bundle != null)
		{
			//---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			for (int i=0; i<msgs.length; i++){
				msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				smsFrom = msgs[i].getOriginatingAddress();
				messageBody = msgs[i].getMessageBody();
				otp = getOTP(smsFrom, messageBody);
				if(otp == null) {
					Logger.debug(TAG, "Otp Received: is NULL : message = " + messageBody);
				} else {
					Logger.debug(TAG, "Otp Received: " + otp);
					EventData d = new EventData(CommonConstants.ALL_EVENTS.OTP_RECEIVED, RDConnectionManager.getInstance().modelName);
					d.setProps("otp", otp);
					RDConnectionManager.getInstance().dispatchEvent(d);
				}
			}
			
		}                         
    }
	
	public String getOTP(String smsFrom, String message) {
		if(message == null) {
			return null;
		}
		// Requires "-HOCWIR" to start at index 2 of the sender: "AB-HOCWIR" matches, while
		// "HOCWIR" and "ABC-HOCWIR" do not.
		if(smsFrom.indexOf("-HOCWIR") == 2) {
			Logger.debug(TAG, "SMS Received from Sample News");
			String tokens[] = message.split(" ");
			String otpStr = null;
			
			// the OTP is the first token made of exactly 6 digits
			for(int i=0; tokens != null && i<tokens.length; i++) {
				otpStr = tokens[i];
				// Tokens come from splitting on single spaces, so "Code 123456 now" yields
				// "123456", while "123456." or a 7-digit number is skipped. The token is returned
				// untrimmed.
				if(otpStr != null && otpStr.trim().matches("[0-9]+") && otpStr.trim().length() == 6) {
					return otpStr;
				}
			}
		}
		
		return null;
	}
	
	public static void enableSmsModule(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ComponentName componentName = new ComponentName(activity.getApplicationContext(), RDOTPListener.class);
		// DONT_KILL_APP applies the change without stopping the running app, and the enabled state
		// persists until disableSmsModule is called.
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);		
	}
	
	public static void disableSmsModule(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ComponentName componentName = new ComponentName(activity.getApplicationContext(), RDOTPListener.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);		
	}
}
