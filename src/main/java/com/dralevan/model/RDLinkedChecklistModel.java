/*
 * Keeps the checklist items linked to feeds and assignments as a lazily built singleton model and
 * loads them from the server with an RDM call, but only for a logged-in user. When the model
 * becomes ready it requests everything in update mode. Lookups by comma-separated ids return the
 * cached items right away; when any id is missing they also send one request scoped to the feed
 * and the type. The filtered lookup picks cached items whose type and extId match, with no server
 * call.
 */
package com.dralevan.model;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;

public class RDLinkedChecklistModel extends RDBaseModel {
	
	private static final String TAG = "RDLinkedChecklistModel";
	private static volatile RDLinkedChecklistModel instance = null;

	private RDLinkedChecklistModel() {	
	}
	
	public static RDLinkedChecklistModel getModel() {
		if(instance == null) {
			synchronized(RDLinkedChecklistModel.class) {
				if (instance == null) {
					// Built in a local and published once set up, so a thread that skips the
					// lock never gets a model without its name, actions and listeners.
					RDLinkedChecklistModel model = new RDLinkedChecklistModel();
					model.modelName = "LINKED_CHECKLIST_MODEL";
					model.initialize();
					model.initializeCommon();
					instance = model;
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Sets the single server action this model answers to, and listens for model reloads on itself
	 * and for login success on the connection manager.
	 */
	@Override
	public  void initialize() {
		Logger.debug(TAG, "initialize " + TAG);
		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_LINKED_CHECKLIST");

		addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
	}
	
	@Override
	public void attachProps(RDItem item) {
		Logger.debug(TAG, "Insde attachProp : " + TAG + " = " + item.getItemId() + " : " + item);
	}
	@Override
	public void onNotify(EventData data) {
		super.onNotify(data);
		Logger.debug(TAG, "Inside onNotify: " + modelName + " : " + data.getEventName());
		
		// Sending null for both filters makes the request run in update mode.
		if(data.getEventName() == CommonConstants.ALL_EVENTS.MODEL_READY) {
			getLinkedChecklist(null, null);
		}
		
	}
	
	/**
	 * Filters are added only for valid strings, and update mode is set only when both arguments
	 * are null. So ("", null) sends a request with no filters and no mode.
	 */
	public void getLinkedChecklist(String linkedId, String type) {
		
		if(!RDConnectionManager.getInstance().isLoggedInUser()) {
			Logger.info(TAG, "Calling getLinkedChecklist: NOT LOGGED IN.");
			
			
		} else  {
			
			Logger.info(TAG, "Calling getLinkedChecklist: "+linkedId+" : "+type);
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getLinkedChecklist");
			if(CommonUtils.isValidString(linkedId)) {
				rdm.setRDMProperty("linkedId", linkedId);
			}
			if(CommonUtils.isValidString(type)) {
				rdm.setRDMProperty("type", type);
			}
			if(linkedId == null && type == null) {
				rdm.setRDMProperty("mode", "update");
			}
			RDNetworkHandler.getInstance().sendRDM(rdm);
			
		}
		
	}
	
	public ArrayList<RDItem> getFeedChecklistItems(String feedId) {
		return filteredList (feedId, TYPE.FEED);
	}

	/**
	 * Returns cached items in token order. If "a,b" is passed and only a is cached, it returns [a]
	 * and sends one ASSIGNMENT request for the feed. A null list returns an empty result and sends
	 * nothing.
	 */
	public ArrayList<RDItem> getAssignmentChecklistItems(String feedId, String linkedChecklist) {
		Logger.debug(TAG, "Inside getAssignmentChecklistItems: " + feedId + " : "+linkedChecklist);
		ArrayList<RDItem> items = new ArrayList<RDItem>();
		if (linkedChecklist != null) {
			boolean needRequest = false;
			String[] tokens = linkedChecklist.split(",");
			for(int i = 0; i < tokens.length; i++) {
				String id = tokens[i];
				RDItem item = getItem(id);
				if(item != null) {
					Logger.debug(TAG, "Inside getAssignmentChecklistItems: id = "+id+" : ItemId = " + item.getItemId() + "  : " + item);
					items.add(item);
				} else {
					needRequest = true;
				}
			}
			Logger.debug(TAG, "Inside getAssignmentChecklistItems: needRequest" + needRequest);
			if(needRequest) {
				getLinkedChecklist(feedId, TYPE.ASSIGNMENT.name());
			}
		}
		return items;
	}
	
	public ArrayList<RDItem> getFeedChecklistItems(String feedId, String linkedChecklist) {
		Logger.debug(TAG, "Inside getFeedChecklistItems: " + feedId + " : "+linkedChecklist);
		ArrayList<RDItem> items = new ArrayList<RDItem>();
		if (linkedChecklist != null) {
			boolean needRequest = false;
			String[] tokens = linkedChecklist.split(",");
			for(int i = 0; i < tokens.length; i++) {
				String id = tokens[i];
				RDItem item = getItem(id);
				if(item != null) {
					Logger.debug(TAG, "Inside getAssignmentChecklistItems: id = "+id+" : ItemId = " + item.getItemId() + "  : " + item);
					items.add(item);
				} else {
					needRequest = true;
				}
			}
			Logger.debug(TAG, "Inside getAssignmentChecklistItems: needRequest" + needRequest);
			if(needRequest) {
				getLinkedChecklist(feedId, TYPE.FEED.name());
			}
		}
		return items;
	}
	
	/**
	 * An item matches when its type value equals the enum name and its extId equals feedId. When
	 * no items are loaded the result is empty.
	 */
	private ArrayList<RDItem> filteredList(String feedId, TYPE type) {
		Logger.debug(TAG, "Items  = " + items);
		ArrayList<RDItem> feedItems = new ArrayList<RDItem>();
		if(items == null) return feedItems;
		for(int i = 0; i < items.size(); i++) {
			RDItem item = items.get(i);
			Logger.debug(TAG, "Inside filteredList : " + item.getValueString("type") + " ; "+item.getValueString("extId") + " : " + feedId);
			if(type.name().equals(item.getValueString("type")) && feedId.equals(item.getValueString("extId"))) {
				feedItems.add(item);
			}
		}
		return feedItems;
	
	}

	/**
	 * The names of these constants are sent as the request type and compared with each item's type
	 * value.
	 */
	private static enum TYPE {
		FEED,
		ASSIGNMENT
	}
}
