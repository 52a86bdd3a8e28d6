/*
 * Keeps news feed items sorted into three lists (pending, submitted and reviewed) by their "state"
 * value and tells views about each change. Events from the base model and the connection manager
 * reach onNotify, which rebuilds the lists on reload and otherwise sends add, update and remove
 * events to handleModelAdd, handleModelUpdate and handleModelRemove. Each change dispatches an
 * event carrying the row index, followed by a count-changed event. Requests to fetch, create,
 * submit or delete feeds are built as RDM messages and sent through RDConnectionManager, and
 * attachProps adds media and date values to each item.
 */
package com.dralevan.model;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RDNewsFeedModel extends RDBaseModel{

	/*
	 * Singleton Class
	 */
	private String TAG = "NewsFeedModel:";
	/**
	 * The instance is assigned only after initialize and initializeCommon have run, and volatile
	 * makes that write visible to other threads.
	 */
	private static volatile RDNewsFeedModel instance = null;
	/**
	 * Pending Items
	 */
	private ArrayList<RDItem> pendingFeeds = new ArrayList<RDItem>();
	/**
	 * Each of the three lists holds items from getItems(), newest first by date_created, and is
	 * rebuilt on MODEL_RELOAD.
	 */
	private ArrayList<RDItem> submittedFeeds = new ArrayList<RDItem>();
	private ArrayList<RDItem> reviewedFeeds = new ArrayList<RDItem>();
	private RDNewsFeedModel(){		
	}
	public static RDNewsFeedModel getModel(){

		if(instance==null){
			synchronized(RDNewsFeedModel.class) {
				if(instance==null){
					RDNewsFeedModel model = new RDNewsFeedModel();
					model.modelName = "NEWS_FEED";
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
		// Only RDM actions named UPDATE_NEWS_FEED are listed for this model, and the login and
		// model events below are routed to onNotify.
		this.rdmAction = new ArrayList<String>();
		this.rdmAction.add("UPDATE_NEWS_FEED");	
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
		super.addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
	}

	@Override
	public void onNotify(EventData data) {
		super.onNotify(data);
		Logger.info(TAG, "On notify in news feed model"+data.getEventName()+" : "+data.getModelName());
		
		// MODEL_READY is handled outside the lock and only starts a fetch when a user is logged
		// in.
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY) && RDUserModel.getModel().isLoggedInUser()){
			getMyFeeds();
		}
		// The list changes and their dispatches run while MUTEXOBJECT is held, so one event's
		// changes to the lists finish before another's begin.
		synchronized (MUTEXOBJECT) {			
			// Each model event is acted on only when it names this model, "NEWS_FEED".
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR) && data.getModelName().equals(modelName)){
				clearLocalData();
			}
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD) && data.getModelName().equals(modelName)){
				// The lists are emptied before filterFeeds because filterFeeds only appends, so
				// skipping the clear would leave duplicate rows.
				clearLocalData();
				filterFeeds();
				sortAllFeeds();				
				EventData d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_ALL_FEED_VIEWS, modelName);
				// Index 0 tells the views to redraw every feed list from its top.
				d.setProps("index", "0");
				dispatchEvent(d);
				dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
			}
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD) && data.getModelName().equals(modelName)){
				Logger.info(TAG, "model add for data"+data.getAddedItem());
				handleModelAdd(data.getAddedItem());							
				dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
			}
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_UPDATE) && data.getModelName().equals(modelName)){

				Logger.info(TAG, "model update for data***************"+data.getAddedItem());			
				handleModelUpdate(data.getAddedItem());				
				dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));
			}
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE) && data.getModelName().equals(modelName)){
				handleModelRemove(data.getAddedItem(), false);			
				dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, modelName));					
			}	
		}					
		Logger.debug(TAG, "No of items in the model = "+(getItems()!=null?getItems().size():"Null"));
	}
	
	private void clearLocalData(){
		pendingFeeds.clear();
		reviewedFeeds.clear();
		submittedFeeds.clear();
	}	
	/**
	 * In model add
	 * @param item
	 */
	public void handleModelAdd(RDItem item){
		Logger.info(TAG, "Handle model add called"+item.toString());
		// If the item's id is never found after the sort, index stays -1 and no event is sent.
		int index = -1;
		ArrayList<RDItem> items = null;
		EventData d = null;
		String state = item.getValueString("state");
		// The checks run pending, then reviewed, then submitted, and a state that fits none (for
		// example DELETED) returns without adding the item or dispatching.
		if(isPending(state)){
			items = pendingFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.ADD_PENDING_FEED, modelName,item);						
		}else if(isReviewed(state)){
			items = reviewedFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.ADD_REVIEWED_FEED, modelName,item);
		}
		else if(isSubmitted(state)){
			items = submittedFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.ADD_SUBMITTED_FEED, modelName,item);
		} else {
			return;	
		}

		if(items!=null){		
			items.add(item);
			Logger.info(TAG, "After item added *************"+items);
			// After the sort the item's position is found by item id, because the sort can move
			// it. If the list holds items dated 10:00 and 09:00 and the new item is dated 11:00,
			// it sorts to index 0.
			Collections.sort(items,new CustomComparator());
			for(int i=0;i<items.size();i++){
				if(items.get(i).getItemId().equals(item.getItemId())){
					index = i;
					break;
				}
			}
			if(index>-1){
				d.setProps("index", ""+index);
				Logger.info(TAG, "dispatching event from model"+d.getEventName());
				dispatchEvent(d);	
			}							
		}		
	}

	/**
	 * When this method is called need to find in which feed category it exists currently and where it
	 * should be present for updated data
	 * @param item
	 */
	public void handleModelUpdate(RDItem item){
		Logger.info(TAG, "handle model update is called****************");
		// oldIndex is read before the sort and index after it, so the view can move the row. If
		// the item is not in the list for its new state, its category has changed; it is removed
		// from every list and added to the new one. A state that fits no category, such as
		// DELETED, only removes it from every list.
		int index = -1;
		int oldIndex = -1;
		ArrayList<RDItem> items = null;
		EventData d = null;
		String state = item.getValueString("state");
		if(isPending(state)){
			items = pendingFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_PENDING_FEED, modelName,item);	
		}else if(isSubmitted(state)){
			items = submittedFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_SUBMITTED_FEED, modelName,item);
		}else if(isReviewed(state)){
			items = reviewedFeeds;
			d = new EventData(CommonConstants.ALL_EVENTS.UPDATE_REVIEWED_FEED, modelName,item);	
		}else{
			handleModelRemove(item, true);
			return;
		}
		if(items!=null){
			Logger.info(TAG, "decided model event is:"+d.getEventName());
			// Here items.contains decides whether the item is already in this list or has moved in
			// from another category.
			if(items.contains(item)){
				
				for(int i=0;i<items.size();i++){
					if(items.get(i).getItemId().equals(item.getItemId())){
						oldIndex = i;
						break;
					}
				}
				Collections.sort(items,new CustomComparator());
				for(int i=0;i<items.size();i++){
					if(items.get(i).getItemId().equals(item.getItemId())){
						index = i;
						break;
					}
				}
				d.setProps("index", ""+index);
				d.setProps("oldIndex", ""+oldIndex);
				dispatchEvent(d);	
			}else{
				Logger.info(TAG, "model remove and add case********************");
				handleModelRemove(item, true);
				handleModelAdd(item);
			}	
		}
	}
	/**
	 * Removes the item from the feed category matching its state, or from every
	 * category when called as part of an update
	 * @param item
	 */
	public void handleModelRemove(RDItem item, boolean fromUpdate){
		// When fromUpdate is true all three lists are searched, because the item's new state may
		// no longer match the list it is still in. Otherwise only the list for its current state
		// is searched, and a state that fits no category removes nothing.
		Logger.info(TAG, "Handle model remove called"+item.toString());
		ArrayList<RDItem> items = null;
		EventData d = null;
		String state = item.getValueString("state");
		if(fromUpdate){
			removeOnUpdate(item, pendingFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_PENDING_FEED, modelName,item));
			removeOnUpdate(item, submittedFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_SUBMITTED_FEED, modelName,item));
			removeOnUpdate(item, reviewedFeeds, new EventData(CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED, modelName,item));
		}else{
			if(isPending(state)){
				items = pendingFeeds;
				d = new EventData(CommonConstants.ALL_EVENTS.DELETE_PENDING_FEED, modelName,item);	
			}else if(isSubmitted(state)){
				items = submittedFeeds;
				d = new EventData(CommonConstants.ALL_EVENTS.DELETE_SUBMITTED_FEED, modelName,item);
			}else if(isReviewed(state)){
				items = reviewedFeeds;
				d = new EventData(CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED, modelName,item);	
			}else{
				return;
			}
			removeOnUpdate(item, items,d);
		}		
	}
	/**
	 * Removes the item from the given list, if present, and dispatches the
	 * event with the index it was removed from
	 * @param item
	 */
	public void removeOnUpdate(RDItem item, ArrayList<RDItem> items, EventData d){
		// The item is matched by id, so an equal id counts as the same item even when the object
		// differs.
		int index = -1;
		if(items!=null){
			for(int i=0;i<items.size();i++){
				if(items.get(i).getItemId().equals(item.getItemId())){
					index = i;
					break;
				}
			}
			if(index>-1){
				// The index sent is the position the item held before removal, which the view
				// needs to drop the right row. If the item is absent, nothing is removed and no
				// event is sent.
				items.remove(index);
				d.setProps("index", ""+index);
				dispatchEvent(d);
			}	
		}		
	}

	public void getMyFeeds(){

		// The "update" mode is sent with a request for this user's feeds, which is made from
		// MODEL_READY and from refreshModelData.
		RDM rdM = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsFeed");
		rdM.setRDMProperty("mode", "update");
		RDConnectionManager.getInstance().sendRDM(rdM);
	}
	/**
	 * Attach media items as gallery items
	 */
	@Override
	public void attachProps(RDItem item) {
		Logger.info(TAG, "attach prop of news feed model : " + item);
		String mediaIds = item.getValueString("mediaIds");
		String mediaTypes = item.getValueString("mediaTypes");
		String imageIdString = item.getValueString("primaryImageId");
		// primaryImageUrl is set only when primaryImageId is a valid string.
		if (CommonUtils.isValidString(imageIdString)) {
			String imageUrl = CommonUtils.getNewsImageURL(imageIdString);
			Logger.debug(TAG, "attachProps : imageUrl = " + imageUrl);
			item.addClientLocalValue("primaryImageUrl", imageUrl);
		}
		Logger.debug(TAG, "attachProps : " + mediaIds + " : " + mediaTypes + " : " + imageIdString);

		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		// mediaIds and mediaTypes are parallel comma-separated lists. For ids "a,b" with types
		// "1,2" two gallery items are built, the i-th type choosing between a video and an image
		// URL for the i-th id.
		if (CommonUtils.isValidString(mediaIds)
				&& CommonUtils.isValidString(mediaTypes)) {
			String[] imageIds = mediaIds.split(",");
			String[] imageTypes = mediaTypes.split(",");

			// When the counts differ, for example two ids and three types, no gallery items are
			// built, but mediaItems is still set to the empty list.
			if (imageTypes.length == imageIds.length) {

				String imageUrl;
				for (int i = 0; i < imageIds.length; i++) {
					// media type 2 is video
					if (CommonUtils.getMediaType(imageTypes[i]) == 2) {
						Logger.info(TAG, "Media type is video ******************************");
						imageUrl = CommonUtils.getNewsVideoURL(imageIds[i]);
						Logger.info(TAG, "Media type is video ============== ******************************" + imageUrl);
					} else {
						imageUrl = CommonUtils.getNewsImageURL(imageIds[i]);
						Logger.info(TAG, "Media type is image ******************************"+ imageUrl);
					}
					
					GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl, CommonUtils.getMediaType(imageTypes[i]));
					gItem.setFileName(imageIds[i]);
					items.add(gItem);
				}					
			}
			Logger.info(TAG, "mediaItems***************"+items);
			item.addClientLocalValue("mediaItems", items);
		}
		
		// Adding dateMillis & local news date to RDItem
		String dateMillis = item.getValueString("date_created_millis",true);
		// Only when date_created_millis is missing is date_news converted from GMT to local time,
		// giving both the millis and the local date string.
		if (!CommonUtils.isValidString(dateMillis)) {
			String localDateNews = DateTimeUtil.getCurrentTimeStringFromGMT(item.getValueString("date_news"));
			item.addClientLocalValue("date_created_millis", ""+ DateTimeUtil.getDateMillisFromString(localDateNews));
			item.addClientLocalValue("date_news_local", localDateNews);
		}
	}

	@Override
	public void applyPostInsert() {
	}
	public void createNewsFeed(RDItem item, boolean isSubmit){
		RDM rdM = null;
		// isSubmit picks the submit action, and otherwise the create action is used.
		if(isSubmit){
			rdM = new RDM("com.rdes.engine.news.RDNewsEngine#submitNewsFeed");
		}else{
			rdM = new RDM("com.rdes.engine.news.RDNewsEngine#createNewsFeeds");
		}		
		Iterator<String> itor = item.getProps().keySet().iterator();
		while(itor.hasNext()){
			String key = itor.next();
			// Every prop value is cast to String, so a prop holding any other type throws
			// ClassCastException.
			String val = (String) item.getProps().get(key);
			rdM.setRDMProperty(key, val);
		}
		// feedId is set after the props are copied, so it replaces any "feedId" prop with the
		// item's id.
		rdM.setRDMProperty("feedId", item.getItemId());

		RDConnectionManager.getInstance().sendRDM(rdM);
	}

	public void deleteNewsFeed(String itemId){
		Logger.info(TAG,"deleting feed with id:"+itemId);
		RDM rdM = new RDM("com.rdes.engine.news.RDNewsEngine#deletenNewsFeed");
		rdM.setRDMProperty("feedId", itemId);
		RDConnectionManager.getInstance().sendRDM(rdM);
	}
	/**
	 * Items are appended to the lists with no check for duplicates, and items whose state fits no
	 * category are skipped.
	 */
	public void filterFeeds(){
		for(int i=0;i<getItems().size();i++){
			String state = getItems().get(i).getValueString("state");
			if(isPending(state)){
				pendingFeeds.add(getItems().get(i));
			}else if(isSubmitted(state)){
				submittedFeeds.add(getItems().get(i));
			}else if(isReviewed(state)){
				reviewedFeeds.add(getItems().get(i));
			}
		}
	}
	public void sortAllFeeds(){
		Collections.sort(pendingFeeds, new CustomComparator());
		Collections.sort(submittedFeeds, new CustomComparator());
		Collections.sort(reviewedFeeds, new CustomComparator());
	}
	private RDItem currentCreateFeedItem;
	/**
	 * These getters return the lists themselves, not copies, so callers see later changes and can
	 * modify the model's lists.
	 */
	public ArrayList<RDItem> getPendingViews(){
		Logger.info(TAG, "returning pending feeds"+pendingFeeds);
		return pendingFeeds;
	}
	public ArrayList<RDItem> getSubmittedViews(){
		return submittedFeeds;
	}
	public ArrayList<RDItem> getReViewedViews(){
		return reviewedFeeds;
	}
	public RDItem getTempCreateFeedItem() {
		// Each call makes a new item whose id is "temp_" plus the current time in milliseconds,
		// and it replaces the item stored before.
		currentCreateFeedItem = new RDItem("temp_"+System.currentTimeMillis(),modelName);
		return currentCreateFeedItem;
	}	
	class CustomComparator implements Comparator<RDItem> 
	{
		@Override
		public int compare(RDItem o1, RDItem o2) {

			// Items are ordered newest first by date_created: when o2 is later than o1 the result
			// is 1, so o1 sorts after it.
			long d1 = DateTimeUtil.getDateMillisFromString(o1.getValueString("date_created"));
			long d2 = DateTimeUtil.getDateMillisFromString(o2.getValueString("date_created"));
			// Comparing the difference with 0, rather than casting it to int, keeps the sign of a
			// long gap that an int could not hold.
			return d2- d1 > 0 ? 1 : (d2 - d1 < 0 ? -1 : 0);
		}
	}
	public enum FEED_STATE{
		PENDING,SUBMITTED,IN_REVIEW,ASSIGNED,ACCEPTED,REJECTED,DELETED,REOPENED,RESUBMITTED
	}

	public static boolean isPending(String state){
		return state!=null && state.equals(FEED_STATE.PENDING.name())?true:false;
	}
	
	public static boolean isSubmitted(String state){
		// Five states count as submitted: SUBMITTED, IN_REVIEW, ASSIGNED, REOPENED and
		// RESUBMITTED.
		return state!=null &&  (state.equals(FEED_STATE.SUBMITTED.name()) || state.equals(FEED_STATE.IN_REVIEW.name()) || state.equals(FEED_STATE.ASSIGNED.name()) || state.equals(FEED_STATE.REOPENED.name()) || state.equals(FEED_STATE.RESUBMITTED.name()))?true:false;
	}
	
	public static boolean isReviewed(String state){
		// ACCEPTED and REJECTED together make up the reviewed list.
		return state!=null && (state.equals(FEED_STATE.REJECTED.name()) || state.equals(FEED_STATE.ACCEPTED.name()))?true:false;
	}
	
	public static boolean isAccepted(String state){
		return state!=null &&state.equals(FEED_STATE.ACCEPTED.name())?true:false;
	}
	
	public static boolean isRejected(String state){
		return state!=null && state.equals(FEED_STATE.REJECTED.name())?true:false;
	}
	
	public static boolean isReOpened(String state){
		return state!=null && state.equals(FEED_STATE.REOPENED.name())?true:false;
	}
	public int getPendingFeedsCount(){
		return pendingFeeds.size();
	}
	public int getSubmittedFeedsCount(){
		return submittedFeeds.size();
	}
	public int getReviewedFeedsCount(){
		return reviewedFeeds.size();
	}
	public ArrayList<RDItem> getAcceptedFeeds(){
		ArrayList<RDItem> accepted = new ArrayList<RDItem>();
		for(int i=0;reviewedFeeds!=null && i<reviewedFeeds.size();i++){
			RDItem item = reviewedFeeds.get(i);
			String state = item.getValueString("state");
			if(FEED_STATE.ACCEPTED.name().equals(state)){
				accepted.add(item);
			}
		}
		return accepted;
	}
	/**
	 * The count comes from the same filter as getAcceptedFeeds, which selects reviewed items whose
	 * state is ACCEPTED.
	 */
	public int getAcceptedFeedsCount(){
		ArrayList<RDItem> accepted = new ArrayList<RDItem>();
		for(int i=0;reviewedFeeds!=null && i<reviewedFeeds.size();i++){
			RDItem item = reviewedFeeds.get(i);
			String state = item.getValueString("state");
			if(FEED_STATE.ACCEPTED.name().equals(state)){
				accepted.add(item);
			}
		}
		return accepted.size();
	}
	/**
	 * Refresh model data
	 */
	@Override
	public void refreshModelData(){
		// Feeds are only fetched when the base model holds no items and a user is logged in.
		if(getItems().size() == 0 && RDUserModel.getModel().isLoggedInUser()){
			getMyFeeds();
		}
	}
}
