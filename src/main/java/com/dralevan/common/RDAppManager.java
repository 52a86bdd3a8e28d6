/*
 * Holds process-wide app state: the Context, the app and partner identifiers, the session and
 * device ids, the screen size, and a looper executor that starts when the singleton is built.
 * setContext must run first, because getModelNames, getDeviceId and PropertiesDatabase all read
 * the stored context. The identifiers start from string resources and are then replaced by any
 * values saved in PropertiesDatabase. The session id is derived from the device id, and the device
 * id is persisted once it is computed.
 */
package com.dralevan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dralevan.R;
import com.dralevan.gcm.GCMClientManager;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDPartnerConfigModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.LanguageUtil;
import com.dralevan.utils.RDLooperExecutor;

import java.util.UUID;

public class RDAppManager {
	public static final String TAG = "RDAppManager";
	private static RDAppManager instance = null;
	private Context context = null;
	private String[] modelNames;
	private GCMClientManager pushClientManager;
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	private String app;
	private String partner;
	private String sessionId;
	private String deviceId;
	private int screenHeight = 0;
	private int screenWidth = 0;

	private final RDLooperExecutor looperExecutor = new RDLooperExecutor();

	public static RDAppManager getInstance() {
		if (instance == null) {
			synchronized (RDAppManager.class) {
				if (instance == null) {
					instance = new RDAppManager();
				}
			}
		}
		return instance;
	}

	private RDAppManager() {
		looperExecutor.requestStart();
	}

	/**
	 * The context is assigned before any PropertiesDatabase call because that class's constructor
	 * reads it back through getInstance().getContext(). Stored "app" and "partner" values override
	 * the resource defaults, and the partner default depends on whether default_language is "en".
	 */
	public void setContext(Context _context) {
		context = _context;
		app = context.getResources().getString(R.string.rdes_app);
		String lang = context.getResources().getString(R.string.default_language);
		if("en".equals(lang)) {
			partner = context.getResources().getString(R.string.rdes_partner_english);
		} else {
			partner = context.getResources().getString(R.string.rdes_partner_hindi);
		}
		app = PropertiesDatabase.getInstance().getString(
				"app", app);
		partner = PropertiesDatabase.getInstance().getString(
				"partner", partner);
		sessionId = PropertiesDatabase.getInstance().getString("sessionId", null);
		
		LanguageUtil.initLocale();
		initAllModels();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		this.screenWidth = displaymetrics.widthPixels;
		this.screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * Splits the comma-separated model_names resource once and caches the result, so "news,feeds"
	 * yields ["news","feeds"] on every later call.
	 */
	public String[] getModelNames() {
		if(modelNames == null) {
			String mNames  = context.getResources().getString(R.string.model_names);
			if(mNames != null) {
				modelNames = mNames.split(",");
			}	
		}	
		return modelNames;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	/**
	 * Checks memory first, then the stored properties, and only then derives a new id from the
	 * device id and persists it, so the id survives restarts until resetSessionId replaces it.
	 */
	public String getSessionId() {
		if(sessionId == null) {
			Logger.debug(TAG, "Context = " + context);
			sessionId = PropertiesDatabase.getInstance().getString("sessionId", null);
			if(sessionId == null) {
				setSessionId(getSessionIdFromDeviceId());
			}
		} 
		return sessionId ;
	}

	public void resetSessionId() {
		sessionId = getSessionIdFromDeviceId();
		PropertiesDatabase.getInstance().addProperty("sessionId", sessionId);
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		PropertiesDatabase.getInstance().addProperty("sessionId", this.sessionId);
	}

	public Context getContext() {
		return context;
	}

	public RDLooperExecutor getLooperExecutor() {
		return looperExecutor;
	}

	/**
	 * Example: device id "abc-1" gives "RDANDROIDHOCALABC-1"; a null device id is first replaced
	 * by a random UUID.
	 */
	public String getSessionIdFromDeviceId() {
		String deviceId = getDeviceId();
		Logger.error(TAG, "Inside getSessionIdFromDeviceId : " + deviceId);
		if(deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}
		deviceId = deviceId.toUpperCase();
		return "RDANDROID" + "HOCAL" + deviceId;
	}

	@Override  
	public String toString() {
		return super.toString();
	}

	/**
	 * A stored "deviceId" is returned unchanged. Otherwise the telephony id is tried, then
	 * Build.SERIAL when that id is null or "unknown" in any letter case. An exception from the
	 * lookup is only logged. A still null or "unknown" id is then replaced by a value from
	 * CommonUtils.generateRandomString. The result is prefixed with the upper-cased partner, so
	 * partner "ab" and id "x9" give "ABX9", and it is saved so that later calls skip the lookup.
	 */
	@SuppressLint("NewApi")
	public String getDeviceId() {
		deviceId = PropertiesDatabase.getInstance().getString("deviceId", null);

		if(deviceId != null) {
			return deviceId;
		}
		try {
			if (deviceId == null) {
				TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tMgr.getDeviceId();
				if (deviceId == null || "unknown".equals(deviceId.toLowerCase())) {
					deviceId = android.os.Build.SERIAL;
				}

			} 
		} catch(Exception e) {
			Logger.error(TAG, "Inside getDeviceId"+e);
		}

		if(deviceId == null || "unknown".equals(deviceId.toLowerCase())) {
			deviceId = CommonUtils.generateRandomString("RD", 15);
		}
		deviceId = partner.toUpperCase() + deviceId.toUpperCase(); 
		PropertiesDatabase.getInstance().addProperty("deviceId", deviceId);
		return deviceId;
	}

	/**
	 * Calls each model's getModel once, so all five are built during setContext, in this order.
	 */
	private void initAllModels() {
		RDPartnerConfigModel.getModel();
		RDUserModel.getModel();
		RDCategoriesModel.getModel();
		RDNewsModel.getModel();
		RDNewsFeedModel.getModel();
	}

	public int getScreenHeight() {
		return screenHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	
	
	public static int getDeviceApiVersion(){
		// Get the Android API level (Version). 
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;  
		return currentapiVersion;
	}


}
