package com.dralevan.network;

import android.os.Build;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDApplication;
import com.dralevan.model.EventData;
import com.dralevan.model.EventsManager;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDPartnerConfigModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.BackgroundManager;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that caps running connections at MAX_CONNECTIONS, builds and sends the RDM requests
 * for login, registration and validation, and starts or stops polling as the app changes between
 * foreground and background and as login state changes. Events go out through EventsManager.
 */
public class RDConnectionManager extends EventsManager {

	private static final String TAG = "RDConnectionManager";
	private static RDConnectionManager instance = null;
	public String modelName = "connectionManager";
	
	/**
	 * NOT_SET is only the starting value, so the first call to setConnectionState with CONNECTED
	 * or NOT_CONNECTED always counts as a change and dispatches an event.
	 */
	public enum CONNECTION_STATE {
	    NOT_SET,
	    CONNECTED,
	    NOT_CONNECTED
	}
	
	/**
	 * Upper bound on runnables started by push. Anything beyond it waits in pendingQueue until
	 * didComplete frees a slot. For example, with 10 active, the 11th push waits.
	 */
	public static final int MAX_CONNECTIONS = 10;
	
	// keeps track of actively running message connections
	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	
	// connections start from this queue as active slots are freed
	private ArrayList<Runnable> pendingQueue = new ArrayList<Runnable>();
	
	private CONNECTION_STATE connectionState = CONNECTION_STATE.NOT_SET;

	/**
	 * Non-null only while a delayed stop of polling is scheduled. It is set back to null when that
	 * task runs or is cancelled.
	 */
	private Timer stopPollingTimer = null;

	// default no-args constructor
 	private RDConnectionManager() {
		// Registers the foreground/background listener, so it is registered once per instance,
		// which is once for the singleton.
		initialize();
	}

	// Return an instance of a RDConnectionManager object. 
	public static RDConnectionManager getInstance() {
		// The outer check skips the lock once the instance exists. The inner check keeps two
		// threads that both saw null from building two instances.
		if (instance == null) {
			synchronized(RDConnectionManager.class) {
				if (instance == null) {
					instance = new RDConnectionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Starts the runnable on its own thread while fewer than MAX_CONNECTIONS are active. Otherwise
	 * it is appended to pendingQueue and started in FIFO order. Every pushed runnable must call
	 * didComplete when finished, or its slot is never released. push and didComplete hold the
	 * manager's lock, so connection threads and callers change active and pendingQueue one at a time.
	 */
	public synchronized void push(Runnable next) {
		Logger.error(TAG, "Inside push::: " + next + " : " + active.size() + " : " + MAX_CONNECTIONS);
		if (active.size() < MAX_CONNECTIONS) {
			startNext(next);
		} else {
			synchronized(pendingQueue){ 
				pendingQueue.add(next);
			}
		}
	}
	
	private void startNext(Runnable next) {
		// Added before its thread starts, so a didComplete call from that thread always finds it
		// in the list.
		active.add(next);
		Thread thread = new Thread(next);
		thread.start(); 
	}
	
	//called by RDHttpConnection when complete
	public synchronized void didComplete(Runnable runnable) {
		// Frees the finished runnable's slot and starts at most one queued runnable in its place,
		// so the active count never rises above the cap here.
		active.remove(runnable);
		//try to start up another item
        if (pendingQueue.size() > 0) {
                // No other thread can take the entry in between, since push and didComplete
                // hold the manager's lock.
                Runnable r = null;
                synchronized(pendingQueue){
                        if (pendingQueue.size() > 0) {
                                r = pendingQueue.remove(0);
                        }
                }
                if (r != null)
                        startNext(r);
        }
	}
	
	public void sendRDM(RDM rdm) {
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public void login(String email, String password) {
		// This action string must match the one compared in onNotify. Otherwise a successful login
		// no longer stores the update flags, starts polling or dispatches LOGIN_SUCCESS.
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#login");

		rdm.setRDMProperty("email", email);
		rdm.setRDMProperty("password", password);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("deviceSerial", Build.SERIAL);
		// The same fixed version values are sent by loginAnonymous, so change both places
		// together.
		rdm.setRDMProperty("version_name", "1.6");
		rdm.setRDMProperty("version_code", "7");
		
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		
		rdm.setRDMAttribute("sessionId", "");
		Logger.debug(TAG, "login = "+rdm.getAction());
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	
	public void logout() {
		// Set the isAnonymous flag.
		PropertiesDatabase.getInstance().addProperty("registeredPhone", "");
		// Written before the request is sent. With isAnonymous set to "true", isLoggedInUser
		// returns false at once, whatever the server replies.
		PropertiesDatabase.getInstance().addProperty("isAnonymous", "true");
		
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#logout");
		
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public void loginAnonymous() {
		Logger.showCallStack();
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#anonymousLogin");

		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceSerial", Build.SERIAL);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("version_name", "1.6");
		rdm.setRDMProperty("version_code", "7");
		// Registered before the request goes out, so onNotify is listening when the anonymous
		// login reply arrives.
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE,this); //listen to the rdm event for anonymouslogin
		
		Logger.debug(TAG, "loginAnonymous = "+rdm);
		
		// Only a logged-in user sends registeredPhone with the anonymous login request.
		if (isLoggedInUser()) {
			String userId = PropertiesDatabase.getInstance().getString("registeredPhone", null);
			rdm.setRDMProperty("registeredPhone", userId);
		}
		
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
		
		// Logged in user or app in foreground, start polling immediately
		if ((isLoggedInUser())||(!RDApplication.isInBackground)) {
			if (stopPollingTimer != null) {
				stopPollingTimer.cancel();
				stopPollingTimer = null;
			}
			RDNetworkHandler.getInstance().startPolling();
		}
	}

	// To Register the Journalist.
	public void register(String email, String password, String name) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist");
		rdm.setRDMProperty("email", email);
		// phoneNo and deviceId both carry the device id here.
		rdm.setRDMProperty("phoneNo", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("firstName", name);
		rdm.setRDMProperty("password", password);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		Logger.debug(TAG, "register = "+rdm.getAction());
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	
	// To Validate Email
	public void validateEmail(String emailId) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validateEmail");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("email", emailId);
		rdm.setRDMProperty("ignoreOTP", "true");
		Logger.debug(TAG, "validatePhoneNo = "+rdm);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	// To Validate PhoneNumber
	public void validatePhoneNo(String phoneNo) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validatePhone");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("phoneNo", phoneNo);
		rdm.setRDMProperty("ignoreOTP", "true");
		Logger.debug(TAG, "validatePhoneNo = "+rdm);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	// To Validate OTP.
	public void validateOTP(String otp, String userId, String phoneNumber) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validateOTP");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("code", otp);
		rdm.setRDMProperty("phoneNo", phoneNumber);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("registerId", userId);		
		Logger.debug(TAG, "validateOTP = "+rdm);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	// To Regenerate the OTP.
	public void generateOTP(String userId, String phoneNumber) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#generateValidationCode");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("phoneNo", phoneNumber);
		rdm.setRDMProperty("registerId", userId);
		Logger.debug(TAG, "generateOTP = "+rdm);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	// To resend the validation code on email.
	public void sendPasswordOnEmail(String userId, String email) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#regenerateEmailCode");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("email", email);
		rdm.setRDMProperty("registerId", userId);
		rdm.setRDMProperty("device", "android");
		Logger.debug(TAG, "generateOTP = "+rdm);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	/**
	 * To get server URL.<br>
	 * 
	 * @return String.
	 */
	public String getPollingServerURL() {
		// The resource value is joined directly to the path, so a server string S yields S +
		// "/servlet/RDESPollingServer". S must not end in a slash.
		String url= RDAppManager.getInstance().getContext().getResources().getString(R.string.polling_server);
		url = url + "/servlet/RDESPollingServer";
		return url;
	}
	
	public String getRDMGatewayURL() {
		String url= RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);
		url = url + "/servlet/RDESController?command=rdm.RDMGateway";
		return url;
	}

	/**
	 * To get server URL.<br>
	 * 
	 * @return String.
	 */
	public String getImageServerURL() {
		String url= RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);
		// Session id, app and partner are read each time this is called. A URL kept from before a
		// new login still carries the old session id.
		url = url + "/servlet/RDESController?command=rdm.Picture&sessionId="+RDAppManager.getInstance().getSessionId()+"&app="+RDAppManager.getInstance().getApp()+"&partner="+RDAppManager.getInstance().getPartner();
		return url;
	}
	
	public String getVideoServerURL() {
		String url= RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);
		url = url + "/servlet/RDESController?command=rdm.ServletVideoPlayer&sessionId="+RDAppManager.getInstance().getSessionId()+"&app="+RDAppManager.getInstance().getApp()+"&partner="+RDAppManager.getInstance().getPartner();
		return url;
	}

	/**
	 * To get server URL.<br>
	 * 
	 * @return String.
	 */
	public String getImageServerURLProduction() {
		// The host is fixed here rather than read from the rdes_server resource.
		String url= "https://www.newsapp.example/content";
		url = url + "/servlet/RDESController?command=rdm.Picture&sessionId="+RDAppManager.getInstance().getSessionId()+"&app="+RDAppManager.getInstance().getApp()+"&partner="+RDAppManager.getInstance().getPartner();
		return url;
	}

	/**
	 * To get server URL.<br>
	 * 
	 * @return String.
	 */
	public static String getFileUploadURL(){
		String url= RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);
		url = url + "/servlet/RDESController?command=rdm.FileUpload";
		return url;
	}

	// To set the GCM registration key in the backend.
	public void setGCMRegistrationIdToServer(String regId) {
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateGCMCode");
		rdm.setRDMProperty("gcm_user_code", regId);
		RDNetworkHandler.getInstance().sendRDM(rdm);		
	}

	@Override
	public void initialize() {
		// When BackgroundManager.get() returns null, no listener is registered and polling is not
		// driven by foreground or background changes.
		BackgroundManager bm = BackgroundManager.get();
		if (bm != null) {
			bm.registerListener(new BackgroundManager.Listener() {
				@Override
				public void onBecameForeground() {
										
					Logger.debug(TAG, "ALEX:::::::::::::::::::::::::: FORGROUND");
					// App in foreground, drop a pending delayed stop and start polling server
					if (stopPollingTimer != null) {
						stopPollingTimer.cancel();
						stopPollingTimer = null;
					}
					RDNetworkHandler.getInstance().startPolling();
					
					// Dispatch the event to all listeners
					RDConnectionManager.getInstance().dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.APP_GONE_FOREGROUND,RDConnectionManager.getInstance().modelName));
				}

				@Override
				public void onBecameBackground() {
					
					Logger.debug(TAG, "ALEX:::::::::::::::::::::::::: BACKGROUND");
					// App in background, stop polling server after a delay unless the user is logged in
					if(!isLoggedInUser()) {
						if (stopPollingTimer != null) {
							stopPollingTimer.cancel();
						}
						stopPollingTimer = new Timer();
						TimerTask tsk = new TimerTask() {

							@Override
							public void run() {
								RDNetworkHandler.getInstance().stopPolling();
								// The task clears the field itself, so later code sees no pending
								// stop.
								stopPollingTimer = null;									
							}};
							
						stopPollingTimer.schedule(tsk, 60 * 2 * 1000);
					} else {
						if (stopPollingTimer != null) {
							stopPollingTimer.cancel();
							stopPollingTimer = null;
						}
						RDNetworkHandler.getInstance().startPolling();
					}
					//Application gone background with a timer for stop polling				
					RDConnectionManager.getInstance().dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.APP_GONE_BACKGROUND,RDConnectionManager.getInstance().modelName));
				}
			});
		}		

	}
	
	@Override
	public void onNotify(EventData e){
		Logger.debug(TAG, "onNotify : " + e.getEventName() + " : " + e.getModelName());
		if(CommonConstants.ALL_EVENTS.RDM_RESPONSE == e.getEventName()){
			RDM responseRdm = e.getRdm();
			// For RDM_RESPONSE events the model name carries the RDM action, so only login and
			// anonymous login replies are handled. Only error code 0 is acted on; other codes are
			// logged and ignored.
			if("com.rdes.service.rdm.RDMessageHandler#anonymousLogin".equals(e.getModelName()) || "com.rdes.service.rdm.RDMessageHandler#login".equals(e.getModelName())){
			if(responseRdm.getErrorCode()==0){
				//Update the database with server update values
				//in case of login and anonymous login
				String needUpdate = responseRdm.getRDMProperty("needUpdate");
				// "true" stores the message and button text, falling back to string resources when
				// the server sends none. "false" clears them. Any other value, or none, leaves the
				// stored values unchanged.
				if (CommonUtils.isValidString(needUpdate) && "true".equals(needUpdate)) {
					String message = responseRdm.getRDMProperty("updateMessage");
					if (!CommonUtils.isValidString(message)) {
						message = RDAppManager.getInstance().getContext().getResources().getString(R.string.message_update_app);
					}
					String buttonText = responseRdm.getRDMProperty("updateButtonHeading");
					if (!CommonUtils.isValidString(buttonText)) {
						buttonText = RDAppManager.getInstance().getContext().getResources().getString(R.string.button_label_update_app);
					}
					
					PropertiesDatabase.getInstance().addProperty("needUpdate", needUpdate);
					PropertiesDatabase.getInstance().addProperty("updateMessage", message);
					PropertiesDatabase.getInstance().addProperty("updateButtonHeading", buttonText);
				} else if (CommonUtils.isValidString(needUpdate) && "false".equals(needUpdate)) {
					PropertiesDatabase.getInstance().addProperty("needUpdate", "false");
					PropertiesDatabase.getInstance().addProperty("updateMessage", "");
					PropertiesDatabase.getInstance().addProperty("updateButtonHeading", "");
				}
				
				// Start polling
				RDNetworkHandler.getInstance().startPolling();
				
				// Dispatched after the update properties are written, so LOGIN_SUCCESS listeners
				// read the new values.
				EventData d = new EventData(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS,getInstance().modelName);						
				getInstance().dispatchEvent(d);
			} // End of if
			Logger.info(TAG, "======================================================================================================ends ");
			}				
			
			
		}
	}
	
	/**
	 * Event Handler for processing the RDM's.<br>
	 * Dispatches every RDM received from the server as an event for the models to consume.
	 */
	public void publishRDM(RDM rdm) {
		// Fire an event for the model to consume it.
		EventData d = new EventData(CommonConstants.ALL_EVENTS.RDM_RECEIVED, modelName);
		// Listeners get the RDM and its action with RDM_RECEIVED, so each model can filter by
		// action.
		d.setRdm(rdm);
		d.setRdmAction(rdm.getAction());
		dispatchEvent(d);
	}

	/**
	 * To Return the Login state of the user.<br>
	 * @return boolean
	 */
	
	public boolean isLoggedInUser() {
		// True only when registeredPhone is a valid string and isAnonymous is exactly "false". A
		// missing property reads as null and counts as not logged in.
		String userId = PropertiesDatabase.getInstance().getString("registeredPhone", null);
		
		String isAnonymous = PropertiesDatabase.getInstance().getString("isAnonymous", null);
		
		return CommonUtils.isValidString(userId) && CommonUtils.isValidString(isAnonymous) && "false".equals(isAnonymous);
	}

	public CONNECTION_STATE getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(CONNECTION_STATE connectionState) {
		boolean stateChanged = false;
		// CONNECTION_STATE_CHANGE is dispatched only on a real change. Setting the same state
		// twice dispatches once.
		if (!this.connectionState.equals(connectionState)) {
			stateChanged = true;
		}
		
		this.connectionState = connectionState;
		
		if (stateChanged) {
			EventData d = new EventData(CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE, this.modelName);						
			this.dispatchEvent(d);
		}
	}
	
	// Remove all the listener associated with this controller for this particular object
	public void removeAllListenersForObject(Observer obj) {
		// Get all the Models and call the method which removes all the listeners
		RDConnectionManager.getInstance().removeAllObjectListeners(obj);
		// An observer registered with this manager or any of these models is detached from all of
		// them.
		RDCategoriesModel.getModel().removeAllObjectListeners(obj);
		RDNewsFeedModel.getModel().removeAllObjectListeners(obj);
		RDNewsModel.getModel().removeAllObjectListeners(obj);
		RDUserModel.getModel().removeAllObjectListeners(obj);
		RDPartnerConfigModel.getModel().removeAllObjectListeners(obj);
	}
}
