/*
 * Keeps the signed-in user's record as a lazily built singleton model whose first item is the
 * user, and derives avatar, bookmark, locality, subscription and phone values from that item. It
 * registers with the connection manager for server responses and location changes. onNotify saves
 * the phone and anonymity properties, lets the base class run, and then raises avatar,
 * user-updated, dialog and password-reset events to its own listeners; partner changes found in
 * attachProps go out through the connection manager instead. Setting changes, subscriptions and
 * location reports are sent as request messages, and a pending install-tracker message goes out
 * with the next nonzero location.
 */
package com.dralevan.model;

import android.graphics.Bitmap;

import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.AnalyticsTrackerUtils.Action;
import com.dralevan.common.AnalyticsTrackerUtils.Feature;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RDUserModel extends RDBaseModel
{

 	private static final String TAG = "RDUserModel";

 	/**
 	 * Volatile so that a thread reading the field outside the lock sees the model only after it is
 	 * fully built.
 	 */
 	private static volatile RDUserModel  instance = null;
 	/**
 	 * Starts as true and changes only through setLoggedInUser.
 	 */
 	private boolean isLoggedInUser = true;
 	/**
 	 * The imageId from the last UPDATE_USER message that changed it; comparing against it decides
 	 * whether the avatar is fetched again and AVATAR_CHANGED is raised. Only onNotify assigns it.
 	 */
 	private String avatarId = null;
    /**
     * A pending message that is sent once, with coordinates added, on the next nonzero location
     * change, and then cleared.
     */
    private RDM installTrackerRDM;
    
 	private RDUserModel()
 	{
 		
 	}
 	
 	/**
 	 * Double-checked locking: the model gets its name and runs both initializers before it is
 	 * published to instance, so callers that skip the lock never get a half-built model.
 	 */
 	public static RDUserModel getModel()
 	{
 		if(instance == null)
 		{
 			synchronized (RDUserModel.class) 
 			{
 				if(instance == null)
 				{
 					RDUserModel model = new RDUserModel();
 					model.modelName = "USER_MODEL";
 					model.initialize();
 					model.initializeCommon();
 					instance = model;
 				}
 			}
 		}
 		return instance;
 	}

 	@Override
 	public void initialize()
 	{
 		Logger.debug(TAG, "initialize RDUserModel");
 		// The list is recreated here, so calling initialize again drops any earlier entries.
 		rdmAction = new ArrayList<String>();
    	rdmAction.add("UPDATE_USER");
    	
 		// The RDM_RESPONSE and CURRENT_LOCATION_CHANGED events registered here reach onNotify.
 		RDConnectionManager.getInstance().addListener(ALL_EVENTS.RDM_RESPONSE, this);
 		rdmAction.add("UPDATE_USER");
        Logger.info(TAG,"Added listeners for current location changed************************");
        RDConnectionManager.getInstance().addListener(ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
 	}
 	
 	/**
 	 * Returns the comma-separated bookmarked ids from the user item, for example "12,40", or an
 	 * empty string when there is no user item or no valid value; it never returns null.
 	 */
 	public String getBookMarkedNews()
 	{
 		String bookMark = "";
 		RDItem item = getMyUserItem();
 		if(item != null && CommonUtils.isValidString(item.getValueString("bookmark_newsIds")))
 		{
 			bookMark = item.getValueString("bookmark_newsIds");
 		}
 		if(!CommonUtils.isValidString(bookMark))
 		{
 			bookMark = "";
 		}
 		return bookMark;
 	}
 	
 	/**
 	 * Whenever the item's imageId differs from the last stored avatarId, the local avatar value is
 	 * rebuilt. A valid partner attribute that differs from the app's current partner is persisted,
 	 * set on the app manager and announced as PARTNER_CHANGED. An empty partner leaves the current
 	 * one in place.
 	 */
 	@Override
 	public void attachProps(RDItem item)
 	{
 		String imageId = item.getValueString("imageId");
 		Logger.debug(TAG, "USER MODEL attachProps : avatarId = " + avatarId + " : imageId = " + imageId);
 		if(!CommonUtils.isStringSame(imageId, avatarId))
 		{
 			setLocalAvatarURL(item, imageId);
 		}
 		
 		String partner = item.getAttribute("partner");
 		if(CommonUtils.isValidString(partner))
 		{
	 		String partnerSet = RDAppManager.getInstance().getPartner();
	 		if(!partner.equals(partnerSet))
	 		{
	 			PropertiesDatabase.getInstance().addProperty("partner", partner);
	 			RDAppManager.getInstance().setPartner(partner);
	 			
	 			EventData data = new EventData(ALL_EVENTS.PARTNER_CHANGED, RDConnectionManager.getInstance().modelName);
	 			RDConnectionManager.getInstance().dispatchEvent(data);
	 		}
 		}
 	}
 	
 	/**
 	 * The remote URL is stored first, so the item keeps an avatar value even if the fetch or the
 	 * save fails; it is replaced by the saved file name only when both succeed. An invalid imageId
 	 * gives a null URL and removes the value.
 	 */
 	private void setLocalAvatarURL(RDItem item, String imageId)
 	{
 		String avatarURL = getAvatarURL(imageId);
		if(avatarURL == null)
		{
			item.removeClientLocalValue("avatarURL");
		}
		else
		{
			item.addClientLocalValue("avatarURL", avatarURL);
			
			Logger.debug(TAG, "Going to download avatar : URL = " + avatarURL);
			Bitmap bm = CommonUtils.getBitmapFromURL(avatarURL);
			if(bm != null)
			{
				String localFileName = CommonUtils.getImageFromBitmap(bm, "avatar.jpg");
				Logger.debug(TAG, "localFileName = " + localFileName);
				if(localFileName != null)
				{
					item.addClientLocalValue("avatarURL", localFileName);
				}
			}
		}
 	}
 	
	/**
	 * Prefers the client-local value set by setLocalAvatarURL, which is a saved file name or a
	 * remote URL, and falls back to the item's own avatarURL value. Returns null when there is no
	 * user item.
	 */
	public String getMyAvatarURL()
	{
		RDItem myItem = getMyUserItem();
		String avatarURL = null;
		if(myItem == null)
		{
			
		}
		else
		{
		    avatarURL = (String)myItem.getClientProps().get("avatarURL");
		    if(!CommonUtils.isValidString(avatarURL))
		    {
		    	avatarURL = myItem.getValueString("avatarURL");
		    }
		    
		    Logger.debug(TAG, "Inside getMyAvatarURL : " + avatarURL);
		    Logger.showCallStack();
		}
	    return avatarURL;
	}
    
    /**
     * Reads the model-level locality attribute that onNotify stores, but only once a user item
     * exists; otherwise, or when the attribute is invalid, it returns an empty string.
     */
    public String getUserLocality()
    {
    	String locality = "";
    	RDItem myUserItem = getMyUserItem();
		if(myUserItem != null )
		{
			locality = getAttribute("locality");
			if(!CommonUtils.isValidString(locality))
			{
				locality = "";
			}
		}
		return locality;
    }
 	
 	@Override
 	public void onNotify(EventData data)
 	{
 		// Phone number and anonymity are stored before the model tells its listeners of the new
 		// item, so they read the new login state; also when the user item is still missing.
 		if( data.getEventName().equals( ALL_EVENTS.RDM_RECEIVED) && data.getRdm() != null && "UPDATE_USER".equals( data.getRdm().getAction()))
 		{
 			PropertiesDatabase.getInstance().addProperty("registeredPhone", data.getRdm().getRDMProperty("phoneNo"));
 			PropertiesDatabase.getInstance().addProperty("isAnonymous", data.getRdm().getRDMProperty("is_anonymous"));
 		}
 		// The base class handles the event between the property save above and the local handling
 		// below.
 		super.onNotify(data);

 		if( data.getEventName().equals( ALL_EVENTS.CURRENT_LOCATION_CHANGED))
        {
        	Logger.info(TAG,"user current location fetched ********");
        	double lat = CommonUtils.getDouble ( (String )data.getProps("point_lat"));
            // A latitude of exactly 0 counts as no position, so nothing is saved, sent or tracked
            // for it.
            if( lat != 0 )
            {
            	String currentAddress = (String )data.getProps("address");
            	String fullAddress = (String )data.getProps("fullAddress");
            	// Falls back to the short address when no full address came with the event.
            	if( ! CommonUtils.isValidString(fullAddress))
            		fullAddress = currentAddress;
            	Logger.info(TAG,"user current location found :"+fullAddress);
            	
            	String currentLocality = (String)data.getProps("locality");
            	double lng = CommonUtils.getDouble((String) data.getProps("point_long"));
            	Logger.info(TAG,"Current locality is:"+currentLocality);
            	// Only a valid locality overwrites the stored one, so an event without a locality
            	// keeps the earlier value.
            	if(CommonUtils.isValidString(currentLocality)) {
            		setAttribute("locality", currentLocality);
                	saveAttributeToPersistence();
                	AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.UserModel, Action.fetched, "location-"+ getModel().getUserLocality());
            	}
            	sendUserLocation(lat + "", lng + "", fullAddress);
            	// The tracker message is sent only once: the field is cleared after sending, so
            	// later location changes do not resend it. The referrer is read before clearing so
            	// it can be reported.
            	if(installTrackerRDM != null)
            	{
	            	installTrackerRDM.setRDMProperty("point_lat", lat + "");
	            	installTrackerRDM.setRDMProperty("point_long", lng + "");
	            	RDConnectionManager.getInstance().sendRDM(installTrackerRDM);
	            	
	            	String referrer = installTrackerRDM.getRDMProperty("referrer");
	            	installTrackerRDM = null;
	            	AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.UserModel, Action.submit, "install-referrer-"+referrer+"-"+ getModel().getUserLocality());
            	}
            }
        }
 		else if( data.getEventName().equals( ALL_EVENTS.RDM_RESPONSE))
 		{
 			if(data.getRdm() != null)
 			{
 				//Reset Password
	 			if("com.rdes.service.rdm.RDMessageHandler#resetPassword".equals(data.getModelName()))
	 			{
	 				Logger.info(TAG, "reset password response came" + data.getRdm());
	 				RDM rdm = data.getRdm();
	 				String errorCode = rdm.getRDMAttribute("errorCode");
	 				EventData eData = new EventData(ALL_EVENTS.PASSWORD_RESET_STATUS, modelName);
	 				eData.setProps("errorCode", errorCode);
	 				dispatchEvent(eData);
	 			}
 			}
 		}
 		
 		if( data.getEventName().equals( ALL_EVENTS.RDM_RECEIVED))
 		{
 			Logger.error(TAG, "Inside usermodel onNotify : " + data.getModelName() + " : " + data.getEventName());
 			
 	        if( data.getRdm() != null && "UPDATE_USER".equals( data.getRdm().getAction()))
 			{
 				Logger.debug(TAG,"User update received." + data.getRdm());
 		     
 				RDM rdm = data.getRdm();
 				String phoneNo = rdm.getRDMProperty("phoneNo");
 				String isAnonymous = rdm.getRDMProperty("is_anonymous");
 				Logger.debug(TAG, "phone Number of user = " + phoneNo + " : " + isAnonymous);
 				
 				RDItem myItem = getMyUserItem();
 				// With no user item, neither AVATAR_CHANGED nor USER_UPDATED is raised, although
 				// the phone and anonymity properties have already been saved.
 				if(myItem == null)
 				{
 					Logger.error(TAG, "Inside USER_MODEL onNotify : My item is null");
 				}
 				else
 				{
	 				String imageId = rdm.getRDMProperty("imageId");
	 				Logger.debug(TAG, "Inside userModel : imageId = " + imageId + " : " + avatarId + " : " + CommonUtils.isStringSame(imageId, avatarId));
	 				// avatarId is updated before anything else, so the same imageId in a later
	 				// update raises no second avatar event. The avatar is fetched only when the
	 				// item has no avatarURL value, and the event carries whatever that value is
	 				// afterwards, which may be null.
	 				if(!CommonUtils.isStringSame(imageId, avatarId))
	    			{
	    				avatarId = imageId;
	            		String avatarURL = myItem.getValueString("avatarURL");
	            		if(avatarURL == null)
	    				{
	    					setLocalAvatarURL(myItem, imageId);
	    				}
	    				EventData eData = new EventData(ALL_EVENTS.AVATAR_CHANGED, modelName);
	    				eData.setProps("imageId", imageId);
	    				eData.setProps("avatarURL", myItem.getValueString("avatarURL"));
	    				
	    				Logger.debug(TAG, "Going to dispatch event: " + ALL_EVENTS.AVATAR_CHANGED);
	    				dispatchEvent(eData);
	    			}
	            	
		            // Raised for every UPDATE_USER message once a user item exists, after any
		            // avatar event.
		            EventData eData = new EventData(ALL_EVENTS.USER_UPDATED, modelName);
					Logger.debug(TAG, "Going to dispatch event: " + ALL_EVENTS.USER_UPDATED);
					dispatchEvent(eData);					
					Logger.debug(TAG,"User update received. isLoggedIn = "+RDConnectionManager.getInstance().isLoggedInUser());
 				}
 			}
 	        else if( data.getRdm() != null && ALL_EVENTS.SHOW_DIALOG.name().equals(data.getRdm().getAction())) 
 			{
 	        	EventData eData = new EventData(ALL_EVENTS.SHOW_DIALOG, modelName);
 	        	eData.setRdm(data.getRdm());
 	        	Logger.debug(TAG, "Going to dispatch SHOW_DIALOG");
 	        	dispatchEvent(eData);
 			}
 		}
 	}
 	
 	/**
 	 * Builds a 500x500 avatar request for the given imageId, or returns null for an invalid id.
 	 * The parameters are appended with '&', so the image server URL is expected to already carry a
 	 * query.
 	 */
 	private String getAvatarURL(String imageId) 
 	{
     	String url = null;
     	if(CommonUtils.isValidString(imageId))
     	{
    		url = RDConnectionManager.getInstance().getImageServerURL();
    		url = url + "&width=500" + "&height=500" + "&type=" + CommonConstants.IMAGE_TYPE_AVATAR + "&imageId=" + imageId;
     	}
     	return url;
     }
	
	/**
	 * Same scheme as getAvatarURL, but for an 80x60 thumbnail keyed by userId; it is static
	 * because it needs no model state.
	 */
	public static String getUserImageUrlThumb(String userId)
	{
		String uri = null;
		if(CommonUtils.isValidString(userId))
    	{
    		uri = RDConnectionManager.getInstance().getImageServerURL();
    		uri = uri + "&width=80" + "&height=60" + "&type=" + CommonConstants.IMAGE_TYPE_AVATAR + "&userId=" + userId;
    	}
		return uri;
	}
 	
 	/**
 	 * The user is always the first item of the model; the method returns null while the model has
 	 * no items.
 	 */
 	public RDItem getMyUserItem()
	{
    	RDItem item = null;
    	ArrayList<RDItem> items = getItems();
    	if(items != null && items.size() > 0)
    	{
    		item = items.get(0);
    	}
    	return item;
    }
     
    /**
     * True only when the value is valid and not exactly "DISABLED"; for example "ENABLED" gives
     * true, and a missing value gives false.
     */
    public boolean isSubscribedForAssignment()
	{
    	boolean isSubscribed = false;
    	RDItem item = getMyUserItem();
    	Logger.info(TAG,"My Item is"+item);
    	if( item != null && CommonUtils.isValidString(item.getValueString("subscribe_assignment")) && !item.getValueString("subscribe_assignment").equals("DISABLED")) 
    		{
    		isSubscribed = true;
    		Logger.info(TAG,"is subscribed *******************");
    		}
    	else
    		Logger.info(TAG,"item not subscribed, returning false*********************************************");
		return isSubscribed;
    }
     
    public LatLng getSubscribedLatLng()
	{
    	LatLng latlng = null;
    	RDItem item = getMyUserItem();
    	Logger.info(TAG,"My Item is"+item);
    	// Any exception while reading the two doubles leaves the result null.
    	if( item != null && CommonUtils.isValidString(item.getValueString("sa_point_lat")) && CommonUtils.isValidString(item.getValueString("sa_point_long")) ) 
    		try {
    			latlng = new LatLng(item.getValueDouble("sa_point_lat"), item.getValueDouble("sa_point_long"));
    		}catch (Exception e) {
				
			}
		return latlng;
	}
    
    public String getSubscribedAddress()
	{
    	String address = "";
    	RDItem item = getMyUserItem();
    	Logger.info(TAG,"My Item is"+item);
    	if( item != null && CommonUtils.isValidString(item.getValueString("sa_location")) ) 
    	{	
    		Logger.info(TAG, "Sending adress as find it");
    		address =  item.getValueString("sa_location");
    	}
		return address;
	}
	
	/**
	 * A null position sends DISABLED with no coordinates or address. A position sends ENABLED
	 * together with its latitude, longitude and the given address.
	 */
	public void setAssignmentSubscription(LatLng value, String address)
	{
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#subscribeForAssignment");
		
		if(value == null)
			rdm.setRDMProperty("subscribe_assignment", "DISABLED");
		else
		{
			rdm.setRDMProperty("subscribe_assignment", "ENABLED");
			if(value != null)
			{
				rdm.setRDMProperty("point_lat", value.latitude + "");
				rdm.setRDMProperty("point_long", value.longitude + "");
			}
			rdm.setRDMProperty("location", address);
		}
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	/**
	 * Always sends a disable request, whatever the argument is.
	 */
	public void setAssignmentSubscription(boolean value)
	{
		setAssignmentSubscription(null, "");
	}
	
	/**
	 * Each settings update sends the setting name with its state as the string "true" or "false";
	 * the three methods below differ only in the name.
	 */
	public void updateNewsAlert(boolean value)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
		rdm.setRDMProperty("name", "show_news_alert");
		rdm.setRDMProperty("state", ""+value);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public void updateAssignmentAlert(boolean value)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
		rdm.setRDMProperty("name", "show_assignment_alert");
		rdm.setRDMProperty("state", ""+value);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public void updateEditorSubscription(boolean value)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
		rdm.setRDMProperty("name", "subscribe_editor_work");
		rdm.setRDMProperty("state", ""+value);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public void updateViewNewsOnMap(boolean value)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
		rdm.setRDMProperty("name", "show_news_on_map");
		rdm.setRDMProperty("state", ""+value);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public boolean isLoggedInUser() {
		return isLoggedInUser;
	}

	public void setLoggedInUser(boolean isLoggedInUser) {
		this.isLoggedInUser = isLoggedInUser;
	}
	
	public LatLng getUserLocation()
	{
    	LatLng location = null;
		// A non-numeric stored value makes Double.valueOf throw, and nothing here catches it.
		if(getMyUserItem()!=null)
		{
			String latString = getMyUserItem().getValueString("point_lat");
			String longString = getMyUserItem().getValueString("point_long");
			if(CommonUtils.isValidString(latString) && CommonUtils.isValidString(longString))
				location = new LatLng(Double.valueOf(latString),Double.valueOf(longString));
		}
		return location;
    }

    public String getUserAddress()
    {
    	String loc = "";
    	RDItem userItem = getMyUserItem();
    	if(userItem == null)
    		return loc;
    	
    	Logger.info(TAG,"user address is****"+userItem.getValueString("location"));
		if(CommonUtils.isValidString(userItem.getValueString("location")))
		{
			loc = userItem.getValueString("location");
		}

    	return loc;
    }
 
    public String getMyUserId()
    {
    	String userId = "";
    	RDItem item = getMyUserItem();
    	if(item == null)
    		return userId;
    	if(CommonUtils.isValidString(item.getValueString("userId")))
    	{
    		userId = item.getValueString("userId");
    	}
    	return userId;
    }
    
    /**
     * The GMT time stamp is taken when the message is built.
     */
    public void sendUserLocation(String lat, String lon, String location)
    {
    	RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateLocation");
    	rdm.setRDMProperty("point_lat", lat);
    	rdm.setRDMProperty("point_long", lon);
    	rdm.setRDMProperty("location", location);
    	rdm.setRDMProperty("time", DateTimeUtil.getCurrentTimeGMTString());
    	Logger.info(TAG, "sending user location"+location);
    	RDConnectionManager.getInstance().sendRDM(rdm);
    }
    
    public void updateEmail(String email) {
		Logger.info(TAG, "updating email:"+email);
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateUser");
		rdm.setRDMProperty("email", email);
		RDConnectionManager.getInstance().sendRDM(rdm);
	}
    
    /**
     * Keeps only the last 10 characters of longer numbers, for example "+919876543210" becomes
     * "9876543210". Shorter numbers and null pass through unchanged.
     */
    private String getActualPhoneNumber(String number)
   	{
   		String phone = number;
   		if(phone != null && phone.length() > 10)
   		{
   			phone = phone.substring(phone.length() - 10, phone.length());
   		}
   		return phone;
   	}
    
    public String getPhoneEmail()
    {
    	RDItem item = RDUserModel.getModel().getMyUserItem();
		if(item == null)
		{
			Logger.error(TAG, "setPersonalDetails : item = is NULL");
			return "";
		}
		
		String phone = "";
		if(CommonUtils.isValidString(item.getValueString("phoneNo")))
		{
			phone = item.getValueString("phoneNo");
		}
		
		phone = phone.replaceAll(" ", "");
		phone = getActualPhoneNumber(phone);
		if(phone.indexOf("+") > -1)
		{
			phone = phone.substring(0,phone.indexOf("+")) + phone.substring(phone.indexOf("+") + 1);
		}
		return phone + "@users.example";
    }
    
    public void resetPassword(String oldpass, String newpass)
    {
    	RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#resetPassword");
    	rdm.setRDMProperty("1", "password", newpass);
    	rdm.setRDMProperty("1", "old_password", oldpass);
    	// The reply is expected back as an RDM_RESPONSE whose model name matches this handler
    	// name, which onNotify turns into PASSWORD_RESET_STATUS.
    	RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }
    
    /**
     * Changes only the user item's local value. true appends the id without checking for an
     * existing copy, and false rebuilds the list without any occurrence, for example removing "2"
     * from "1,2,3" gives "1,3". Removing from an empty list leaves it empty.
     */
    public void addBookmarkedNews(String newsId, boolean value)
    {
    	String bookMarks = getBookMarkedNews();
    	if(bookMarks == null || bookMarks.isEmpty())
    	{
    		if(value) bookMarks = newsId;
    	}
    	else
    	{
	    	if(value) 
	    		bookMarks = bookMarks + "," + newsId;
	    	else
	    	{
	    		String[] ids = bookMarks.split(",");
	    		bookMarks = "";
	    		for(int i = 0; i < ids.length; i++)
	    	 	 {
	    	 		String bookmarkId = ids[i];
	    	 		if(!bookmarkId.equals(newsId))
	    	 		{
	    	 			if(!"".equals(bookMarks))
	    	 			{
	    	 				bookMarks = bookMarks + ",";
	    	 			}
	    	 			bookMarks = bookMarks + bookmarkId;
	    	 		}
	    	 	 }
	    	}
    	}
    	RDItem item = getMyUserItem();
		if(item != null)
		{
			item.addValue("bookmark_newsIds", bookMarks);
		}
    }
    
    public boolean isNewsBookmarked(String newsId)
    {
    	boolean res = false;

    	String bookMarks = getBookMarkedNews();
    	Logger.debug(TAG, "bookmarkedIds = " + bookMarks + " :: " + newsId);
    	if(bookMarks == null)
    	{
    		res = false;
    	}
    	else
    	{
    		// Ids are compared whole, so "12" does not match a bookmarked "1".
    		String[] ids = bookMarks.split(",");
    	 	 for(int i = 0; i < ids.length; i++)
    	 	 {
    	 		String bookmarkId = ids[i];
    	 		if(bookmarkId.equals(newsId))
    	 		{
    	 			return true;
    	 		}
    	 	 }
    	}
    	return res;
    }

    public RDM getInstallTrackerRDM() {
        return installTrackerRDM;
    }

    public void setInstallTrackerRDM(RDM installTracerRDM) {
        this.installTrackerRDM = installTracerRDM;
    }

}
