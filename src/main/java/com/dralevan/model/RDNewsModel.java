/*
 * Keeps the app's news items in a lazily created singleton model and builds the request messages
 * that fetch, page, search and update news on the server. Each request is an RDM naming an engine
 * action and is handed to the network handler. Replies and app-wide events come back through
 * onNotify, which loads news once the model is ready, re-requests on language change or a fresh
 * location fix, attaches similar-news and change lists, and turns user-action replies into status
 * events. Filter settings such as selected categories, location, radius and scope flags live as
 * model attributes, and changes to them are announced on the categories model. After each insert,
 * applyPostInsert sorts items newest first and resolves any pending item to open in the detail
 * view.
 */
package com.dralevan.model;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.db.RDDatabaseManager;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.maps.LocationClient;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RDNewsModel extends RDBaseModel {
	/**
	 * Item count asked for on a first, unpaged request; NEWS_PAGE_SIZE is used for paged requests
	 * and for each category in a multi-category request.
	 */
	private final int NEWS_INITIAL_SIZE = 20;
	private final int NEWS_PAGE_SIZE = 10;
	/**
	 * Volatile so that the double-checked locking in getModel publishes a fully built model; the
	 * static setReadNewsId dereferences it, so getModel must have run first.
	 */
	private static volatile RDNewsModel instance = null;
	private static String TAG = "NewsModel:";
	public static int DEFAULT_RADIUS = 10;
	private boolean isRequesting = false;
	/**
	 * One hour in milliseconds; refreshModelData and refreshOnForeGround re-request only when the
	 * last request is older than this.
	 */
	private static long LAST_REQUEST_THRESHOLD = 3600000;
	/**
	 * Id of the item to open in the detail view, empty when none is pending; applyPostInsert looks
	 * it up after every insert until readNewsItem is found.
	 */
	private static String readNewsId = "";
	public static String currentNewsId = "";
	private static String readNewsRefferId = "";
	/**
	 * Item handed in through setGCMItem, or the resolved read item when none was set; it is
	 * re-inserted when persistence is retrieved, and while it is set the paging startIndex is sent
	 * one lower.
	 */
	private RDItem gcmItem;
	/**
	 * True only between issuing a last-location request and receiving the matching
	 * CURRENT_LOCATION_CHANGED event; locationRequestId holds that request's id.
	 */
	private boolean requestingSelfLoc = false;
	private String locationRequestId = "";
	
	public boolean shareNewsOnView = false;
	
	private boolean showingBookMarkedNews = false;

	private String currentTabCat = null;
	
	/**
	 * Returned by getMainVideo when set; attachProps swaps it for a video item with a later
	 * date_news.
	 */
	private RDItem breakingVideo = null;
	
	private RDItem readNewsItem = null;
	
	private RDNewsModel() {
	}
	
	/**
	 * If the item is already in the model it is marked with a gcmItem value, used as gcmItem when
	 * none exists, and READ_NEWS_DETAILS_ITEM is dispatched right away. Otherwise the item is
	 * requested from the server, and applyPostInsert finds it by readNewsId once the reply is
	 * inserted.
	 */
	public static void setReadNewsId(String newsId) {
		readNewsId = newsId;
		RDItem item = null;
		if (CommonUtils.isValidString(readNewsId)) {
			item = instance.getItem(readNewsId);
		}
		if (item != null) {
			instance.readNewsItem = item;
			Logger.info(TAG, "Found Read News Item*********************************************************************" + instance.readNewsItem);
			if (instance.gcmItem == null) {
				instance.gcmItem = instance.readNewsItem;
			}
			instance.readNewsItem.addValue("gcmItem", "true");
			EventData d = new EventData(CommonConstants.ALL_EVENTS.READ_NEWS_DETAILS_ITEM, instance.modelName);
			instance.dispatchEvent(d);
		} else {
			Logger.info(TAG, "READ NEWS ITEM NOT FOUND" + readNewsId);
			if (CommonUtils.isValidString(readNewsId)) {
				// Clearing it lets applyPostInsert, which only looks up readNewsId while
				// readNewsItem is null, pick up the fetched item.
				instance.readNewsItem = null;
				instance.getNewsById(readNewsId);
			}
		}
	}

	/**
	 * Set by both refresh methods just before their request; other code reads and resets it
	 * through isReloadNews and setReloadNews.
	 */
	private boolean reloadNews = false;
	public static void setReadNewsReferrerId(String refId) {
		readNewsRefferId = refId;
	}
	
	public RDItem getReadNewsItem() {
		return readNewsItem;
	}
	
	public void setReadNewsItem(RDItem readItem) {
		readNewsItem = readItem;
	}
	
	/**
	 * The item must not be null, since toString is called on it. Once persistence is loaded it is
	 * inserted now and refreshed from the server; before that, the PERSISTENCE_RETRIEVED branch of
	 * onNotify performs the same insert and fetch.
	 */
	public void setGCMItem(RDItem item) {
		gcmItem = item;
		Logger.info(TAG, "GCM Items is" + item.toString());
		if (loadedPersistence) {
			ArrayList<RDItem> gcmItems = new ArrayList<RDItem>();
			gcmItems.add(gcmItem);
			createOrUpdateModelItem(gcmItems,true,true,0);
			RDNewsModel.getModel().getNewsById(gcmItem.getItemId());
		}
	}

	/**
	 * The model is assigned to instance only after initialize and initializeCommon finish, so a
	 * thread that sees a non-null instance never gets a half-built model.
	 */
	public static RDNewsModel getModel() {
		if (instance == null) {
			synchronized (RDNewsModel.class) {
				if (instance == null) {
					RDNewsModel model = new RDNewsModel();
					model.modelName = "NEWS";
					model.initialize();
					model.initializeCommon();
					instance = model;
				}
			}
		}
		return instance;
	}

	@Override
	public void initialize() {
		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_NEWS");
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.APP_GONE_FOREGROUND, this);
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, this);
		Logger.info(TAG,
				"isInternation***********************************************"
						+ getAttribute("isInternational"));
		if (!CommonUtils.isValidString(getAttribute("isInternational"))) {
			setAttribute("isInternational", "false");
		}
		Logger.info(TAG,
				"isNational***********************************************"
						+ getAttribute("isNational"));
		if (!CommonUtils.isValidString(getAttribute("isNational"))) {
			setAttribute("isNational", "true");
		}

		if (!CommonUtils.isValidString(getAttribute("isLocal"))) {
			setAttribute("isLocal", "true");
		}
		
		Logger.info(TAG,
				"isInternation***********************************************"
						+ getAttribute("isInternational"));
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
		// Listens to its own MODEL_CHANGE so onNotify can re-dispatch it as NEWS_UPDATED.
		addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
	}

	@Override
	public void attachProps(RDItem item) {
		String mediaIds = item.getValueString("mediaIds");
		String mediaTypes = item.getValueString("mediaTypes");
		String primaryImageId = item.getValueString("primaryImageId");
		String url = item.getValueString("url");
		
		// With webview details enabled, a relative URL is prefixed with the site URL plus
		// "/app-lite"; for example "/n/5" becomes site URL + "/app-lite/n/5". For an external URL,
		// each occurrence of the site URL has "/app-lite" inserted after it.
		if (RDAppManager
				.getInstance()
				.getContext()
				.getResources()
				.getBoolean(R.bool.details_webview_enabled)) {
					
					if (!CommonUtils.isExternalURL(url)) {
						url = RDAppManager
								.getInstance()
								.getContext()
								.getResources()
								.getString(R.string.rdes_website_url)
								+ "/app-lite" + url;
					} else {
						String webUrl = RDAppManager
								.getInstance()
								.getContext()
								.getResources()
								.getString(R.string.rdes_website_url);
						url = url.replaceAll(webUrl, webUrl + "/app-lite");

					}
					item.addClientLocalValue("url",url);
		}
		
		// An explicit primaryImageId wins; otherwise the first valid token of mediaIds is used,
		// for example "12,15" gives "12". Only this fallback also stores primaryImageId and a 100
		// by 60 thumbnail.
		if (CommonUtils.isValidString(primaryImageId)) {
			String imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
			item.addClientLocalValue("primaryImageUrl", imageUrl);
		} else if (CommonUtils.isValidString(mediaIds)) {
			String[] tokens = mediaIds.split(",");
			for(int k=0;tokens !=null && k< tokens.length;k++){
				String token = tokens[k];
				if(CommonUtils.isValidString(token)){
					primaryImageId = token;
					item.addClientLocalValue("primaryImageId",primaryImageId);
					String imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
					item.addClientLocalValue("primaryImageUrl", imageUrl);
					String imageThumb = CommonUtils.getNewsImageURL(primaryImageId, 100, 60);
					item.addClientLocalValue("primaryImageThumb", imageThumb);
					break;
				}
			}
			
		}
		Logger.debug(TAG, "Inside News Arrach prop: " + item.getValueString("primaryImageId") + " : "+item.getValueString("mediaIds") + " : " + item.getItemId());
		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		// When mediaIds is itself an external URL it becomes the primary image and no gallery is
		// built. Otherwise a gallery is built only when the id and type lists have the same
		// length, for example "3,4" with two types gives two items; with unequal lengths an empty
		// list is stored.
		if(CommonUtils.isExternalURL(mediaIds)){
			item.addClientLocalValue("primaryImageUrl",mediaIds);
		}else if (CommonUtils.isValidString(mediaIds)
				&& CommonUtils.isValidString(mediaTypes)) {
			String[] imageIds = mediaIds.split(",");
			String[] imageTypes = mediaTypes.split(",");
			
			if (imageTypes.length == imageIds.length) {
				for (int i = 0; i < imageIds.length; i++) {
					
					String imageUrl = CommonUtils.getNewsImageURL(imageIds[i]);
					GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl,
							 CommonUtils.getMediaType(imageTypes[i]));
					items.add(gItem);
				}
			}
			item.addClientLocalValue("mediaItems", items);
			
			// The creation time in millis is computed only once: date_news is converted from GMT
			// to local time, parsed, and both forms are stored. This happens only inside the
			// branch that has both mediaIds and mediaTypes.
			String dateMillis = item.getValueString("date_created_millis",true);
			if(!CommonUtils.isValidString(dateMillis)){
				String localDateNews = DateTimeUtil.getCurrentTimeStringFromGMT(item.getValueString("date_news"));
				item.addClientLocalValue("date_created_millis", ""+DateTimeUtil.getDateMillisFromString(localDateNews));
				item.addClientLocalValue("date_news_local",localDateNews);
			}
		}
		
		String main_video = item.getValueString("main_video");
		// An item counts as a video when main_video is "true" or primaryImageId starts with "yt_";
		// primaryImageId may by now be the first mediaIds token chosen above.
		if(("true".equals(main_video)) || ((primaryImageId != null)  && (primaryImageId.indexOf("yt_") == 0))){
			
			// keep the most recent video as the breaking video
			if(breakingVideo != null){
				String breakingVideoTime = breakingVideo.getValueString("date_news");
				String currentVideoTime = item.getValueString("date_news");
				if(DateTimeUtil.isDateAfter(currentVideoTime, breakingVideoTime)){
					breakingVideo = item;
				}
			}
		}
	}
	
	 @Override
	public void onNotify(EventData data) {
		 super.onNotify(data);
		 Logger.info(TAG, "on notify in news model*********" +data.toString());
		 // A location event is used only while a self-location request is pending and its id
		 // matches. A latitude of 0 is treated as no fix, so the address is not updated and no
		 // request is made.
		 if (requestingSelfLoc  && data.getEventName().equals(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {

			 if (!CommonUtils.isMyLocationRequest(data, locationRequestId)) {
				    return;
				  }
			 requestingSelfLoc = false;
				 double point_lat = CommonUtils.getDouble(((String)data.getProps("point_lat")));
				  if (point_lat != 0) { 
					  double point_long =  CommonUtils.getDouble(((String)data.getProps("point_long")));  
				    setCurrentAddress((String) data.getProps("address"));
				    setCurrentLatLong(new LatLng(point_lat, point_long));
				     // Requests the first page again with the new location, without clearing the
				     // model and in insert mode.
				     requestNewsFromFilterInitial(false,false);
				   	    }
				
		 }
		 Logger.info(TAG, "On notify in news model" +data.getEventName()+ " : " +  data.getModelName() );
	        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
	            Logger.error(TAG, "Going to call Load News...");
	            // With either home-page layout enabled, the first load asks for the home page
	            // categories at 10 items each; otherwise it asks for a single list of 10.
	            boolean enableHomePage = RDAppManager
						.getInstance().getContext().getResources()
						.getBoolean(R.bool.enable_home_page_layout);
	            boolean enablemixedHomePage = RDAppManager
						.getInstance().getContext().getResources()
						.getBoolean(R.bool.enable_mixed_home_page_layout);
	            if(!enableHomePage && !enablemixedHomePage){
	            	loadNewsFromServer(null);
	            }else{
	            	loadNewsFromServer(RDCategoriesModel.getModel().getHomePageCategories());
	            }
	            
	        }else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)){
	        	 Logger.debug(TAG, "ALEX : Sending NEWS_UPDATED Event : ");
	        	 Logger.error(TAG, "NEWS MODEL CHANGED" );
				 EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_UPDATED, modelName);
				 dispatchEvent(d);
	        }else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED)){
	        	
	        	// A language change clears the loaded news and re-requests in update mode.
	        	requestNewsFromFilterInitial(true, true);
	        	
	        	
	        }
	        
	        Logger.debug(TAG, "Inside onNotify RDNewsModel : "+data.getEventName() + " : " + data.getModelName() + " : " + data.getRdmAction());
        	if(data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_SIMILAR_NEWS")) {
        		
        		processSimilarNews(data);
        	}else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_NEWS_CHANGE")) {
        		
        		processNewsChanges(data);
        	}else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_NEWS_CHANGE")) {
        		
        		processNewsChanges(data);
        	}
	        
	        // Replies to updateNewsState are routed by the "type" attribute that the setUserAction
	        // methods put on their requests; the server's errorCode is forwarded in the status
	        // event. setNewsState sets no type, so its replies match none of these branches.
	        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RESPONSE)
	        		&& data.getRdm() != null
	        		&& "com.rdes.engine.news.RDNewsEngine#updateNewsState".equals(data.getModelName())){
	        	RDM rdm = data.getRdm();
	        	if(CommonConstants.USER_ACTION_TYPE.REPORT.name().equals(rdm.getRDMAttribute("type"))){
	        		EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS, modelName);
	        		d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
	        		dispatchEvent(d);
	        	}else if(CommonConstants.USER_ACTION_TYPE.USEFUL.name().equals(rdm.getRDMAttribute("type"))){
	        		EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS, modelName);
	        		d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
	        		dispatchEvent(d);
	        	}else if(CommonConstants.USER_ACTION_TYPE.FOLLOW.name().equals(rdm.getRDMAttribute("type"))){
	        		EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS, modelName);
	        		d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
	        		dispatchEvent(d);
	        	}else if(CommonConstants.USER_ACTION_TYPE.BOOKMARK.name().equals(rdm.getRDMAttribute("type"))){
	        		EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS, modelName);
	        		d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
	        		// newsId and isAdd come from the attributes that setUserActionBookmark puts on
	        		// its request.
	        		d.setProps("newsId", rdm.getRDMAttribute("news_id"));
	        		d.setProps("isAdd", rdm.getRDMAttribute("isAdd"));
	        		dispatchEvent(d);
	        	}
	        }
	        
	        if (data.getEventName().equals(
					CommonConstants.ALL_EVENTS.APP_GONE_FOREGROUND)) {
	        	Logger.error(TAG, "APP_GONE_FOREGROUNDAPP_GONE_FOREGROUNDAPP_GONE_FOREGROUNDAPP_GONE_FOREGROUNDAPP_GONE_FOREGROUNDAPP_GONE_FOREGROUND"  );
	        	// Re-requests only when the last request is more than LAST_REQUEST_THRESHOLD old.
	        	refreshOnForeGround();
	        }
	        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED)){
				// Runs under the model mutex once stored data is loaded. It re-inserts gcmItem and
				// refetches it, starts a location lookup when no usable address is saved, then
				// tells the categories model and views to refresh from the restored attributes.
				synchronized (MUTEXOBJECT) {
					if (gcmItem != null) {
						Logger.info(TAG,
								"Adding GCM item**************************************"
										+ gcmItem);
						ArrayList<RDItem> gcmItems = new ArrayList<RDItem>();
						gcmItems.add(gcmItem);
						createOrUpdateModelItem(gcmItems, true, true, 0);
						RDNewsModel.getModel().getNewsById(gcmItem.getItemId());
					}
					Logger.info(TAG,
							"current address of user ******************"
									+ getCurrentAddress());
					if (!CommonUtils.isValidString(getCurrentAddress())
							|| getCurrentAddress().equals(
									LocationClient.defaultAddress)) {
						Logger.info(
								TAG,
								"doing location request ************************************************");
						LocationClient locationClient = LocationClient
								.getHandler(RDAppManager.getInstance()
										.getContext());
						// A time-based id lets the CURRENT_LOCATION_CHANGED handler ignore
						// location replies to other requests.
						locationRequestId = ""+System.currentTimeMillis();
						locationClient.getLastLocation(locationRequestId);
						requestingSelfLoc = true;
					}
					
					RDCategoriesModel.getModel().dispatchEvent(
							new EventData(
									CommonConstants.ALL_EVENTS.CAT_UPDATED,
									modelName));

					RDCategoriesModel.getModel().dispatchEvent(
							new EventData(
									CommonConstants.ALL_EVENTS.CAT_LOCATION_UPDATED,
									modelName));

					RDCategoriesModel.getModel().dispatchEvent(
							new EventData(
									CommonConstants.ALL_EVENTS.CAT_ADDRESS_UPDATED,
									modelName));
					
					dispatchEvent(new EventData(
							CommonConstants.ALL_EVENTS.MODEL_RELOAD, modelName));

				}
	        }
	        Logger.debug(TAG, "No of items in the model = " + ((getItems() != null) ?  getItems().size(): "Null"));
	}

	/**
	 * Attaches the received list as similar_news_list on the item named by newsId; nothing is
	 * dispatched when that item is not in the model.
	 */
	private void processSimilarNews(EventData data) {
		
		RDM rdm = data.getRdm();
		String newsId = rdm.getRDMAttribute("newsId");
		ArrayList<RDItem> items = getItemsFromRDM(rdm);
		if((newsId != null)) {
			
			RDItem newsItem = getItem(newsId);
			if(newsItem != null) {
				newsItem.addClientLocalValue("similar_news_list", items);
				EventData d = new EventData(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, modelName);
	        	dispatchEvent(d);
			}
			
		}
	
	}
	/**
	 * The target may be a top-level item or one nested in a parent's similar-news list. Each
	 * change item gets gallery items built from mediaIds with media type 0. The event is
	 * dispatched only when the target is found and the list is not empty.
	 */
	private void processNewsChanges(EventData data) {
		
		RDM rdm = data.getRdm();
		String newsId = rdm.getRDMAttribute("newsId");
		ArrayList<RDItem> items = getItemsFromRDM(rdm);
		if((newsId != null)) {
			String parentNewsId = rdm.getRDMAttribute("parentNewsId");
			RDItem newsItem = getNewsItemForSimilarNews(newsId, parentNewsId);
			
			//Adding images to each news of the list
			for(int i=0; i<items.size(); i++) {
				RDItem item = items.get(i);
				ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
				String mediaIds = item.getValueString("mediaIds");
					
				if (CommonUtils.isValidString(mediaIds)) {
					String[] imageIds = mediaIds.split(",");
						for (int j = 0; j < imageIds.length; j++) {
							
							// Details-size image URLs are used here, unlike attachProps, which
							// builds URLs with getNewsImageURL.
							String imageUrl = CommonUtils.getImageUrl(imageIds[j], false, CommonConstants.IMAGE_TYPE_ADD_DETAILS);
							GalleryItem gItem = new GalleryItem(imageIds[j], imageUrl, 0);
							galleryItems.add(gItem);
						}
					item.addClientLocalValue("mediaItems", galleryItems);
					
				}
				
			}
			
			
			if(newsItem != null && items != null && items.size()>0) {
				newsItem.addClientLocalValue("my_news_changes_list", items);
				EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_CHANGES_FETCHED, modelName);
				d.setProps("newsId", newsId);
	        	dispatchEvent(d);
			}
			
			
		}
	
	}

	/**
	 * Looks first among the model's own items, then in the parent's similar_news_list as stored by
	 * processSimilarNews; returns null when neither holds the id.
	 */
	public RDItem getNewsItemForSimilarNews(String newsId, String parentNewsId) {
		RDItem newsItem = getItem(newsId);
		if(newsItem == null) {
			if(parentNewsId != null) {
				RDItem parentNews = getItem(parentNewsId);
				if(parentNews != null) {
					ArrayList<RDItem> similarNews = (ArrayList<RDItem>) parentNews.getValueObject("similar_news_list");
					
					for(int i=0; similarNews != null && i<similarNews.size(); i++) {
						
						
						RDItem item = similarNews.get(i);
						if(item != null && item.getItemId().equals(newsId)) {
							newsItem = item;
							break;
						}
						
						
					}
					
				}
			}
		}
		
		return newsItem;
		
	}
	
	public void getNewsById(String newsId){
		getItemFromServer(newsId);
	}

	/**
	 * Sorts the model's list in place while holding the mutex, so no insert runs during the sort.
	 */
	public void sortNewsItems() {
		synchronized (getModel().MUTEXOBJECT) {
			ArrayList<RDItem> newsItems = getModel().getItems();

			Collections.sort(newsItems, new CustomComparator());
		}
	}
	
	/**
	 * Orders items by date_created, newest first: with o1 at 1000 ms and o2 at 2000 ms it returns
	 * 1, placing o1 after o2.
	 */
	class CustomComparator implements Comparator<RDItem> {
	    @Override
	    public int compare(RDItem o1, RDItem o2) {
	    	long d1=0,d2=0;
			d1= DateTimeUtil.getDateMillisFromString(o1
						.getValueString("date_created"));
			d2 =DateTimeUtil
					.getDateMillisFromString(o2
							.getValueString("date_created"));
	        return (d2-d1 > 0 ? 1 : ((d2-d1 < 0) ?-1 : 0));
	    }
	}

	public List<RDItem> getItemFromRDM(RDM rdm) {
		return getItemsFromRDM(rdm);
	}
	
	/**
	 * Sends an asynchronous fetch of one item; when the reply is inserted, applyPostInsert runs
	 * and can resolve a pending read item.
	 */
	public void getItemFromServer(String itemID) {
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNews");
		rdm.setRDMProperty("newsId", itemID);
		RDNetworkHandler.getInstance().sendRDM(rdm);
		}
		
		/**
		 * Builds the same fetch with the sendSync flag but does not send it; the caller sends it.
		 */
		public RDM getLoadNewsSyncRDM(String itemID){
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNews");
			rdm.setRDMProperty("newsId", itemID);
			rdm.setRDMProperty("sendSync", "true");
			return rdm;
		}
	
	
	@Override
	public void applyPostInsert() {
		sortNewsItems();
		Logger.info(TAG, "Apply Post insert is called ************************" + readNewsItem);
		if (readNewsItem == null && !readNewsId.equals("")) {
			readNewsItem = getItem(readNewsId);
		}
		Logger.info(TAG, "Apply Post insert is called ************************" + readNewsItem + "newsId" + readNewsId);
		if (readNewsItem != null) {
			Logger.info(TAG, "Found Read News Item*********************************************************************" + readNewsItem);
			if (gcmItem == null) {
				gcmItem = readNewsItem;
			}
			readNewsItem.addValue("gcmItem", "true");
			EventData d = new EventData(CommonConstants.ALL_EVENTS.READ_NEWS_DETAILS_ITEM, modelName);
			dispatchEvent(d);
		}
	}
	
	public void setShowBookMarkedNews(boolean showBookMarked) {
		Logger.info(TAG, "set attribute - show bookmarked news" + showBookMarked);
		// Stored as the text "true" or "false"; requestNews reads it through
		// getShowBookMarkedNews.
		setAttribute("show_book_marked", "" + showBookMarked);
		
	}
	
	public boolean getShowBookMarkedNews() {
		String isShowingBookMarked = getAttribute("show_book_marked");
		Logger.info(TAG, "is show bookmarked value*************************************************" + isShowingBookMarked);
		// Anything other than the exact text "true", including a missing value, counts as false.
		if (!CommonUtils.isValidString(isShowingBookMarked) || !isShowingBookMarked.equals("true")) {
			
			return false;
		}else {
			return true;
		}
	}
	
	

	/**
	 * Returns null when either coordinate is missing; stored text that is not numeric makes
	 * Double.valueOf throw NumberFormatException.
	 */
	public LatLng getCurrentLatLong() {
		String lat = getAttribute("lattitude");
		String lng = getAttribute("longitude");
		return (CommonUtils.isValidString(lat) && CommonUtils
				.isValidString(lng)) ? new LatLng(Double.valueOf(lat),
				Double.valueOf(lng)) : null;
	}

	/**
	 * A null argument is ignored. Otherwise both coordinates are saved to persistence and the
	 * categories model is told the location changed.
	 */
	public void setCurrentLatLong(LatLng currentLatLong) {
		if (currentLatLong != null) {
			setAttribute("lattitude", "" + currentLatLong.latitude);
			setAttribute("longitude", "" + currentLatLong.longitude);
			saveAttributeToPersistence();
			EventData d = new EventData(
					CommonConstants.ALL_EVENTS.CAT_LOCATION_UPDATED, modelName);
			RDCategoriesModel.getModel().dispatchEvent(d);
		}
	}

	/**
	 * Returns "false" when the attribute is missing; initialize has already seeded it unless it
	 * was cleared later.
	 */
	public String getIsInternational() {
		String isInternational = getAttribute("isInternational");
		if (!CommonUtils.isValidString(isInternational)) {
			isInternational = "false";
		}
		return isInternational;
	}

	public void setIsInternational(String international) {
		setAttribute("isInternational", international);
	}

	/**
	 * Returns "false" when missing, although initialize seeds this flag as "true".
	 */
	public String getIsNational() {
		String isNational = getAttribute("isNational");
		if (!CommonUtils.isValidString(isNational)) {
			isNational = "false";
		}
		return isNational;
	}

	public void setIsNational(String isNational) {
		setAttribute("isNational", isNational);
	}
	
	public void setIsLocal(String isLocal) {
		setAttribute("isLocal", isLocal);
	}
	
	/**
	 * Returns "false" when missing, although initialize seeds this flag as "true";
	 * getHeaderLocationDisplay shows a location only when it is "true".
	 */
	public String getIsLocal() {
		String isLocal = getAttribute("isLocal");
		if (!CommonUtils.isValidString(isLocal)) {
			isLocal = "false";
		}
		return isLocal;
	}
	
	

	

	/**
	 * Returns DEFAULT_RADIUS (10) when no radius is stored; non-numeric stored text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getCurrentRadius() {
		String rad = getAttribute("currentRadius");
		return (!CommonUtils.isValidString(rad)) ? DEFAULT_RADIUS : Integer
				.valueOf(rad);
	}

	/**
	 * Unlike the address and coordinates, the radius is not saved to persistence here.
	 */
	public void setCurrentRadius(int currentRadius) {
		setAttribute("currentRadius", "" + currentRadius);
		RDCategoriesModel.getModel().dispatchEvent(
				new EventData(CommonConstants.ALL_EVENTS.CAT_LOCATION_UPDATED,
						modelName));
	}

	/**
	 * The default address from the location client is reported as "", so callers cannot tell it
	 * apart from no address. Every call also logs the call stack.
	 */
	public String getCurrentAddress() {
		String address = getAttribute("currentAddress");
		Logger.showCallStack();
		Logger.info(TAG,"fetching current address ***********************" + address);
		if(!CommonUtils.isValidString(address) || address.equals(LocationClient.defaultAddress)){
			address = "";
		}
		return address;
	}

	public void setCurrentAddress(String currentAddress) {
		setAttribute("currentAddress", currentAddress);
		saveAttributeToPersistence();
		EventData d = new EventData(CommonConstants.ALL_EVENTS.CAT_ADDRESS_UPDATED, modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);
	}
	
	public String getCurrentLocality() {
		return getAttribute("currentLocality");
	}

	public void setCurrentLocality(String currentLocality) {
		setAttribute("currentLocality", currentLocality);
		saveAttributeToPersistence();
		EventData d = new EventData(CommonConstants.ALL_EVENTS.CAT_LOCALITY_UPDATED, modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);
	}

	public String getSelectedCatsString() {
		return getAttribute("selectedCats");
	}

	/**
	 * Splits the stored comma list into a new list; returns an empty list when nothing is stored.
	 */
	public ArrayList<String> getSelectedCats() {
		ArrayList<String> sCats = new ArrayList<String>();
		String catsArray = getAttribute("selectedCats");

		if (CommonUtils.isValidString(catsArray)) {
			String[] cats = catsArray.split(",");
			Collections.addAll(sCats, cats);
			
		}
		
		return sCats;
	}

	/**
	 * Joins with commas and no trailing separator, for example ["3","7"] gives "3,7"; a null or
	 * empty list stores "".
	 */
	public void setSelectedCats(ArrayList<String> selectedCats) {
		Logger.info(TAG, "updated selected cats *************" + selectedCats);
		StringBuffer b = new StringBuffer();
		
		b.append("");
		for (int i = 0; selectedCats != null && i < selectedCats.size() - 1; i++) {
			b.append(selectedCats.get(i));
			b.append(",");
		}
		if (selectedCats != null && selectedCats.size() > 0) {
			b.append(selectedCats.get(selectedCats.size() - 1));
		}
		setAttribute("selectedCats", b.toString());
		EventData d = new EventData(CommonConstants.ALL_EVENTS.CAT_UPDATED,
				modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);
	}

	/**
	 * Empties the model's views, then runs applyPostInsert so sorting and read-item handling see
	 * the emptied model, saves attributes and asks views to show a loader.
	 */
	public void clearModelData() {
		removeAllItemsFromViews();
		applyPostInsert();
		Logger.info(TAG, "clear model :" + modelName);
		saveAttributeToPersistence();
		dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.NEWS_SHOW_LOADER, modelName));
	}
	
	/**
	 * Each overload fixes a different mix of the no-internet check and pagination; all start from
	 * item 0 and use the selected categories.
	 */
	public void requestNewsFromFilter(boolean clearModel, boolean updateMode,
			boolean hasPagination) {
		requestNews(clearModel, updateMode, false, hasPagination, 0, null);
	}
	public void requestNewsFromFilter(boolean clearModel, boolean updateMode) {
		requestNews(clearModel, updateMode, true,false, 0, null);
	}
	
	public void requestNewsFromFilterInitial(boolean clearModel, boolean updateMode) {
		requestNews(clearModel, updateMode, false,false, 0, null);
	}

	/**
	 * Builds one getNewsWebsite request from the current filter and sends it asynchronously.
	 * clearModel empties the model first, updateMode picks "update" over "insert", hasPagination
	 * adds a start index, and catIds overrides the selected categories.
	 */
	public void requestNews(boolean clearModel, boolean updateMode,
			boolean showInternetDisconnect, boolean hasPagination,
			final int currentItemCount, final String catIds) {
		Logger.info(TAG, "requesting news from filter****" +  RDConnectionManager.getInstance().getConnectionState());
		// When the no-internet check is on, the model is empty and the connection is not
		// CONNECTED, only NEWS_NO_INTERNET is dispatched and nothing is sent.
		if(showInternetDisconnect && getItems().size() == 0 && (!RDConnectionManager.getInstance().getConnectionState().equals(RDConnectionManager.CONNECTION_STATE.CONNECTED))){
			Logger.info(TAG, "dispatching no internet connection***********" );
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.NEWS_NO_INTERNET, modelName));
			return;
		}
		synchronized (MUTEXOBJECT) {
			if (clearModel) {
				clearModelData();
			}

			String mode;
			if (updateMode) {
				mode = "update";
			} else {
				mode = "insert";
			}
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
			rdm.setRDMProperty("mode", mode);
			if (RDAppManager
					.getInstance()
					.getContext()
					.getResources()
					.getBoolean(R.bool.details_webview_enabled)) {
				rdm.setRDMProperty("isLimited", "true");
			}
			// In bookmarked mode only the bookmarked ids are sent; categories, counts and
			// startIndex are left out.
			if (getShowBookMarkedNews()) {
				Logger.info(TAG, "Fetching bookmarked news");
				rdm.setRDMProperty("newsIds", RDUserModel.getModel()
						.getBookMarkedNews());
			} else {

				String cats = getSelectedCatsString();
				String counts = NEWS_PAGE_SIZE + "";
				// Explicit ids get one page-size count each, for example "4,9,12" gives counts
				// "10,10,10".
				if (catIds != null) {
					cats = catIds;
					String[] toks = cats.split(",");
					if (toks != null && toks.length > 1) {
						for (int i = 1; i < toks.length; i++) {
							counts = counts + "," + NEWS_PAGE_SIZE;
						}

					}

				}
				
				// With no selected or explicit categories, the first three top header categories
				// are used, for example "1,2,3,4" gives category "1,2,3" and counts "10,10,10".
				if(cats == null){
					cats = RDCategoriesModel.getModel()
							.getTopHeaderCategories();
					Logger.debug(TAG, "requestNews : cats = " + cats);
					String[] tokens = cats.split(",");
					cats = "";
					counts = "";
					for(int i=0;i<tokens.length && i< 3;i++){
						if(i!=0){
							cats = cats + ",";
							counts = counts + ",";
						}
						cats = cats + tokens[i];
						counts = counts + NEWS_PAGE_SIZE;
					}
				}

				// This default of 10 or 20 is overwritten below whenever a category list is sent;
				// a selected list such as "3,7" with no catIds sends counts "10".
				if (hasPagination) {
					rdm.setRDMProperty("counts", NEWS_PAGE_SIZE + "");
				} else {
					rdm.setRDMProperty("counts", NEWS_INITIAL_SIZE + "");
				}

				if (CommonUtils.isValidString(cats)) {
					rdm.setRDMProperty("category", cats);
					rdm.setRDMProperty("counts", counts);
				}

				try {
					// The start index is sent only when paging a model that already has items, and
					// is one lower while gcmItem is set: 21 items give 20. Any exception here is
					// ignored and the request is still sent.
					if (items.size() > 0 && hasPagination) {
						rdm.setRDMProperty("startIndex", ""
								+ ((gcmItem != null) ? (currentItemCount - 1)
										: currentItemCount));
					}
				} catch (Exception e) {

				}
			}
			rdm.setRDMProperty("device", "mobile");
			// Marks a request in flight and stores its time, which the refresh threshold checks
			// read back.
			setRequesting(true);
			setLastRequestTime(System.currentTimeMillis());
			Logger.debug(TAG, "ALEX : Requesting news .. "+ rdm);
			
			Logger.error(TAG, "Inside getting News Requesting : "+ rdm);
			RDNetworkHandler.getInstance().sendRDM(rdm);

		}
	}

	/**
	 * Records the paging action in analytics, then requests the next page in insert mode from the
	 * caller's current item count.
	 */
	public void requestNextPageNewsFromFilter(int currentItemCount) {
		Logger.info(TAG, "Request next news page *******************");
		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
				.getContext(), AnalyticsTrackerUtils.Feature.userStory,
				AnalyticsTrackerUtils.Action.fetchpage, "nextpage");
		requestNews(false, false, false, true, currentItemCount, null);
	}

	@Override
	public void refreshModelData() {
		long now = System.currentTimeMillis();
		if ((now - getLastRequestTime()) > LAST_REQUEST_THRESHOLD) {
			RDNewsModel.getModel().reloadNews = true;
			RDNewsModel.getModel().requestNewsFromFilter(false, false, true);
		}
	}

	/**
	 * After more than an hour it clears the model and re-requests in update mode without the
	 * no-internet check.
	 */
	public void refreshOnForeGround() {
		long now = System.currentTimeMillis();
		if ((now - getLastRequestTime()) > LAST_REQUEST_THRESHOLD) {
			reloadNews = true;
			requestNewsFromFilter(true, true, false);
		}
	}

	/**
	 * Example: local on, radius 10 and address "Main St" give "10 km @ Main St"; it is empty when
	 * local is off, the address is empty or the radius is 0.
	 */
	public String getHeaderLocationDisplay() {
		return (CommonUtils.isValidString(getCurrentAddress())
				&& getIsLocal().equals("true") && getCurrentRadius() != 0) ? (getCurrentRadius() + " km @ " + getCurrentAddress())
				: "";
	}

	/**
	 * Setting the flag true schedules a task on a new Timer that clears it after about one second.
	 */
	public void setRequesting(boolean isRequesting) {
		this.isRequesting = isRequesting;
		if (this.isRequesting) {
			// clear the requesting flag again after a short delay
			Timer t = new Timer();
			TimerTask tsk = new TimerTask() {
				
				@Override
				public void run() {
					if (RDNewsModel.this.isRequesting) {
						RDNewsModel.this.isRequesting = false;
					}

				}
			};
			t.schedule(tsk, 1000);
			
		}
	}

	/**
	 * Kept in the properties database under NEWS_LAST_REQUEST_TIME rather than in the model's
	 * attributes.
	 */
	public void setLastRequestTime(long time) {
		PropertiesDatabase.getInstance().addProperty("NEWS_LAST_REQUEST_TIME",
				"" + time);
	}
	
	public boolean isReloadNews() {
		return reloadNews;
	}

	public void setReloadNews(boolean reloadNews) {
		this.reloadNews = reloadNews;
	}

	/**
	 * With no stored time ("0") it returns the current time, so the elapsed time is about zero and
	 * neither refresh method re-requests.
	 */
	public long getLastRequestTime() {
		String time = PropertiesDatabase.getInstance().getString(
				"NEWS_LAST_REQUEST_TIME", "0");
		return (time.equals("0")) ? System.currentTimeMillis() : Long
				.valueOf(time);
	}

	/**
	 * Declaration order matters: setNewsState compares ordinals and only moves an item forward
	 * along it.
	 */
	public enum NEWS_STATE {
		UNREAD, VIEWED, READ, FULL_VIEW, DELETED
	}

	/**
	 * A missing or unknown current state counts as UNREAD. A change that is not forward is
	 * ignored; for example VIEWED after READ does nothing. Otherwise the state is saved locally
	 * and sent to the server asynchronously.
	 */
	public void setNewsState(NEWS_STATE state, RDItem newsItem) {
		String currState = newsItem.getValueString("news_state");
		NEWS_STATE newsCurrentState = NEWS_STATE.UNREAD;
		try {
			newsCurrentState = NEWS_STATE.valueOf(currState);
		} catch (Exception ex) {

		}
		if (newsCurrentState.ordinal() >= state.ordinal()) {
			Logger.info(TAG, "state matching - not setting:: newsCurrentState = " + newsCurrentState + " : New state = "+state);
			return;
		}
		newsItem.addValue("news_state", state.name());
		RDDatabaseManager.getInstance().addUpdateItem(newsItem);
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMProperty("news_state", state.name());
		rdm.setRDMProperty("id", newsItem.getItemId());
		rdm.setRDMProperty("news_id", newsItem.getItemId());
		Logger.info(TAG, "Putting the thread on sleep");
		RDNetworkHandler.getInstance().sendRDM(rdm);

	}
	
	
	/**
	 * The type attribute routes the reply in onNotify to NEWS_USEFUL_STATUS; properties are
	 * grouped under the item id, and the message goes through sendRDMSync.
	 */
	public void setUserActionUseful(String itemId, String useful){
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.USEFUL.name());
		rdm.setRDMProperty(itemId,"news_id", itemId);
		rdm.setRDMProperty(itemId,"id", itemId);
		rdm.setRDMProperty(itemId,"useful_status", useful);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	
	/**
	 * Replies are routed by the REPORT type to NEWS_REPORT_STATUS; report_status is always
	 * "REPORT".
	 */
	public void setUserActionReport(String report_message,String desc,String itemId){
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.REPORT.name());
		rdm.setRDMProperty(itemId,"news_id", itemId);
		rdm.setRDMProperty(itemId,"report_message", report_message);
		rdm.setRDMProperty(itemId,"report_desc", desc);
		rdm.setRDMProperty(itemId,"id", itemId);
		rdm.setRDMProperty(itemId,"report_status", "REPORT");
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	
	
	/**
	 * Replies are routed by the FOLLOW type to NEWS_FOLLOW_STATUS.
	 */
	public void setUserActionFollow(String itemId, String followString){
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.FOLLOW.name());
		rdm.setRDMProperty(itemId,"news_id", itemId);
		rdm.setRDMProperty(itemId,"id", itemId);
		rdm.setRDMProperty(itemId,"follow_status", followString);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}
	
	/**
	 * Besides the type, news_id and isAdd are set as attributes so onNotify can copy them into
	 * NEWS_BOOKMARK_STATUS.
	 */
	public void setUserActionBookmark(String itemId, boolean isAdd){
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.BOOKMARK.name());
		rdm.setRDMAttribute("news_id", itemId);
		rdm.setRDMAttribute("isAdd", isAdd+"");
		rdm.setRDMProperty(itemId,"news_id", itemId);
		rdm.setRDMProperty(itemId,"id", itemId);
		rdm.setRDMProperty(itemId,"isBookmark", isAdd+"");
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	/**
	 * A null id is ignored; the id is grouped under the key "1". The reply arrives as
	 * UPDATE_SIMILAR_NEWS and is handled by processSimilarNews.
	 */
	public void getSimilarNews(String newsId) {
		
		if(newsId != null){
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getSimilarNews");
			
			rdm.setRDMProperty("1", "news_id", newsId);
			rdm.setRDMProperty("mode", "insert");
			RDNetworkHandler.getInstance().sendRDM(rdm);
		}
		
	}
	
	public ArrayList<RDItem> getNewsByCategory(Integer categoryId){
		return getNewsByCategory(categoryId, null, null);
	}
	
	/**
	 * Matches the search text, case-insensitively and as a substring, against heading, description
	 * or story, keeping model order; lowercasing uses the default locale.
	 */
	public ArrayList<RDItem> getSearchItem(String searchString){
		ArrayList<RDItem> news = new ArrayList<RDItem>();
		String lowerCaseSearch = searchString.toLowerCase();
		Logger.error(TAG, "Inside getNewsByCategory: =============== > searchString = "+ lowerCaseSearch +" : " + items.size() );
		for(int i=0;i<items.size();i++){
			RDItem item = items.get(i);
			String heading = item.getValueString("heading");
			String description = item.getValueString("description");
			String story = item.getValueString("story");
			if((heading != null && heading.toLowerCase().indexOf(lowerCaseSearch) > -1)
					|| (description != null && description.toLowerCase().indexOf(lowerCaseSearch) > -1)
					|| (story != null && story.toLowerCase().indexOf(lowerCaseSearch) > -1)){
				news.add(item);
			}
			
		}
		return news;
	}
	
	/**
	 * Builds a synchronous search of all fields for up to 10 items but does not send it; the
	 * caller sends it.
	 */
	public static RDM getSearchNewsRDMSync(String searchString){

		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("mode", "insert");
		if (RDAppManager
				.getInstance()
				.getContext()
				.getResources()
				.getBoolean(R.bool.details_webview_enabled)) {
			rdm.setRDMProperty("isLimited", "true");
		}
		
		rdm.setRDMProperty("device", "mobile");
		rdm.setRDMProperty("sendSync", "true");
		rdm.setRDMProperty("searchString", searchString);
		rdm.setRDMProperty("searchType", "all");
		rdm.setRDMProperty("counts", "10");
		
		return rdm; 
		
		
	}
	
/**
 * For a hidden category it returns the first items of the whole model, and excludeNews does not
 * apply there. Otherwise an item matches on its main category or any id in otherCategories. count
 * caps the result, and the contains checks keep an item once even when its id repeats, as in
 * "5,5".
 */
public ArrayList<RDItem> getNewsByCategory(Integer categoryId,Integer count, String excludeNews){
		
		ArrayList<RDItem> news = new ArrayList<RDItem>();
		Logger.debug(TAG, "Inside getNewsByCategory: =============== > categoryId = "+ categoryId +" : " + items.size() );
		RDItem categoryItem = RDCategoriesModel.getModel().getItem(""+categoryId);
		
		boolean useAllNews = false;
		if(categoryItem != null){
			String isHidden = categoryItem.getValueString("is_hidden");
			if("true".equals(isHidden)){
				useAllNews = true;
			}
		}
		
		if(useAllNews){
			for(int i=0;i<items.size();i++){
				RDItem item = items.get(i);
				news.add(item);
				if(count != null && news.size() == count){
					break; 
				}
			}
			
			
		}else{
			for(int i=0;i<items.size();i++){
				RDItem item = items.get(i);
				if(excludeNews == null || !excludeNews.equals(item.getItemId())) {
					Integer catId = item.getValueInteger("category");
					String otherCategories = item.getValueString("otherCategories");
					if(catId.equals(categoryId)){
						if(!news.contains(item)){
							news.add(item);
						}
						
					}else if(otherCategories != null){
						String[] tokens = otherCategories.split(",");
						for(int j=0;j<tokens.length;j++){
							Integer cId = CommonUtils.getInteger(tokens[j]);
							if(cId != null && cId.equals(categoryId) && !news.contains(item)){
								news.add(item);
							}
							
						}
					}
					if(count != null && news.size() == count){
						break; 
					}
				}
			}
		}
		Logger.debug(TAG, "Inside getNewsByCategory: =============== > categoryId = "+ categoryId +" : " + news.size() );
		return news;
	}

/**
 * With no ids it asks for one list of 10; with ids such as "2,8" it sends those categories with
 * counts "10,10".
 */
public void loadNewsFromServer(String categoryIds) {
	Logger.error(TAG, "loadNewsFromServer : " + categoryIds);
	String mode = "insert";
	RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
	rdm.setRDMProperty("mode", mode);
	if (RDAppManager
			.getInstance()
			.getContext()
			.getResources()
			.getBoolean(R.bool.details_webview_enabled)) {
		rdm.setRDMProperty("isLimited", "true");
	}
	
	rdm.setRDMProperty("device", "mobile");
	if(categoryIds != null){
		rdm.setRDMProperty("category", categoryIds);
	}
	if(categoryIds == null){
		rdm.setRDMProperty("counts", "10");
	}else{
		String[] tokens = categoryIds.split(",");
		String counts = "";
		for(int i=0;tokens != null && i < tokens.length;i++){
			if(CommonUtils.isValidString(counts)){
				counts = counts + ",";
			}
			counts = counts + "10";
		}
		
		rdm.setRDMProperty("counts", counts);
	}
	setRequesting(true);
	setLastRequestTime(System.currentTimeMillis());
	Logger.error(TAG, "Inside getting News : "+ rdm);
	RDNetworkHandler.getInstance().sendRDM(rdm);
}

/**
 * Asks for the 10 latest items in insert mode and records the request like the other loaders.
 */
public void loadLatestNews() {
	String mode = "insert";
	RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getLatestNews");
	rdm.setRDMProperty("mode", mode);
	rdm.setRDMProperty("device", "mobile");
	rdm.setRDMProperty("counts", "10");
	setRequesting(true);
	setLastRequestTime(System.currentTimeMillis());
	RDNetworkHandler.getInstance().sendRDM(rdm);
}

	/**
	 * Joins up to 10 headings with "   |   ", for example "A" and "B" give "A   |   B". It uses
	 * the configured breaking-news category when that config parses as an integer, otherwise all
	 * items.
	 */
	public String getBreakingNews() {
		Integer breakingNewsId  = CommonUtils.getInteger(RDPartnerConfigModel.getModel().getPartnerConfig("breaking_news_category", null));
		
		List<RDItem> localItems = null;
		
		if(breakingNewsId != null){
			localItems = getNewsByCategory(breakingNewsId);
		}else{
			localItems = getItems();
		}
		
		String finalStr = "";
		for(int j=0;localItems != null && j < localItems.size() && j < 10;j++){
			RDItem item = localItems.get(j);
			String heading = item.getValueString("heading");
			if(CommonUtils.isValidString(finalStr)){
				finalStr = finalStr + "   |   ";
			}
			finalStr = finalStr + heading;
		}
		
		return finalStr;
	
	}
	
	/**
	 * Returns the tracked breakingVideo; when none is set, it returns the first item in model
	 * order with main_video "true" or mediaIds starting with "yt_", or null.
	 */
	public RDItem getMainVideo() {
		if(breakingVideo == null){
			for(int i=0;i< items.size();i++){
				RDItem item = items.get(i);
				String main_video = item.getValueString("main_video");
				String mediaIds = item.getValueString("mediaIds");
				Logger.debug(TAG, "mediaIds == " + mediaIds);
				if("true".equals(main_video) || ((mediaIds != null) && (mediaIds.indexOf("yt_") == 0))){
					return item;
				}
			}
			return null;
		}else{
			return breakingVideo;
		}
		
	}
	
	/**
	 * Selects items by the "yt_" prefix of mediaIds only, keeping model order.
	 */
	public List<RDItem> getVideoNews() {
		List<RDItem> localItems = new ArrayList<RDItem>();
		for(int i = 0;i < items.size();i++){
			RDItem item = items.get(i);
			String main_video = item.getValueString("main_video");
			String mediaIds = item.getValueString("mediaIds");
			
			if((mediaIds != null) && (mediaIds.indexOf("yt_") == 0)){
				localItems.add(item);
			}
		}
		return localItems;
	}
	
	public List<RDItem> getLatestNews() {
		return getLatestNews(10);
	}
	
	
	/**
	 * Takes the first count items from the breaking-news category when configured, otherwise from
	 * all items; the model is kept newest first by applyPostInsert.
	 */
	public List<RDItem> getLatestNews(int count) {
		Integer breakingNewsId  = CommonUtils.getInteger(RDPartnerConfigModel.getModel().getPartnerConfig("breaking_news_category", null));
		
		List<RDItem> localItems = null;
		
		if(breakingNewsId != null){
			localItems = getNewsByCategory(breakingNewsId);
		}else{
			localItems = getItems();
		}
		
		List<RDItem> finalItems = new ArrayList<RDItem>();
		
		for(int j=0;localItems != null && j < localItems.size() && j < count;j++){
			RDItem item = localItems.get(j);
			finalItems.add(item);
		}
		
	return finalItems;
	
}
	
	/**
	 * Kept in memory only; it is not written to attributes or persistence.
	 */
	public void setCurrentTabCategory(String catId) {
		currentTabCat = catId;
	}
	
	public String getCurrentTabCategory() {
		return currentTabCat;
	}
	
}
