/*
 * Caches partner configuration as key/value strings taken from the items it receives, and answers
 * lookups from that cache with a default value. It requests the configuration from the server when
 * the model is ready or the language changes, and it dispatches RELOAD_CAT_HEADER on MODEL_CHANGE.
 * Its singleton is built the same way as the other models: initialize runs before the instance is
 * made visible.
 */
package com.dralevan.model;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

public class RDPartnerConfigModel extends RDBaseModel {
	private static final String TAG = "RDPartnerConfigModel";
	
	/*
	 * Singleton Class
	 */
	private static volatile RDPartnerConfigModel instance = null;
	private boolean isLoggedInUser = true;
	private HashMap<String,String> configKeyVal = new HashMap<String,String>();

	private RDPartnerConfigModel(){
	}

	public static RDPartnerConfigModel getModel(){

		if(instance==null){
			synchronized(RDPartnerConfigModel.class) {
				if(instance==null){
					RDPartnerConfigModel model = new RDPartnerConfigModel();
					model.modelName = "PARTNER_CONFIG";
					model.initialize();
					model.initializeCommon();
					instance = model;
				}
			}
		}
		return instance;
	}

	@Override
	public void initialize(){
		Logger.debug(TAG, "initialize RDPartnerConfigModel");
		this.rdmAction = new ArrayList<String>();
		this.rdmAction.add("UPDATE_PARTNER_CONFIG");
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
	}

	@Override
	public void attachProps(RDItem item) {
		String key = item.getValueString("key");
		String val = item.getValueString("value");
		// Items missing a key or a value are ignored, and a later item with the same key
		// overwrites the stored value.
		if(key!=null && val!=null){
			configKeyVal.put(key, val);
		}
	}
	public void clearPartnerConfig(){
		// A new map replaces the old one instead of clearing it, so getPartnerConfig falls back to
		// its default until new items arrive.
		configKeyVal = new HashMap<String,String>();
	}

	@Override
	public void onNotify(EventData data) {
		super.onNotify(data);
		Logger.debug(TAG,modelName+" : " + data.getEventName());
		// MODEL_READY and LANGUAGE_CHANGED both trigger a new request for the config.
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY) || data.getEventName().equals(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED)){
			getPartnerConfig();
		}
		else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)){
			EventData d= new EventData(CommonConstants.ALL_EVENTS.RELOAD_CAT_HEADER,modelName);
			dispatchEvent(d);
		}
	}

	public String getPartnerConfig(String key, String defaultVal){
		String val = configKeyVal.get(key);
		return val!=null? val:defaultVal;
	}
	/**
	 * Requests the partner configuration from the server
	 */
	public void getPartnerConfig(){
		Logger.info(TAG,"Calling get Tags");
		RDM rdM = new RDM("com.rdes.engine.news.RDNewsEngine#getPartnerConfig");
		// The request is sent through RDNetworkHandler with sendSync set to "false".
		rdM.setRDMProperty("sendSync", "false");
		RDNetworkHandler.getInstance().sendRDM(rdM);
	}
	public String getPartnerURL(){
		String partnerDomain = getPartnerConfig("domain_name",null);
		String partnerProtocol = getPartnerConfig("domain_protocol",null);
		return partnerProtocol + "://" + partnerDomain;
	}
}
