/*
 * Keeps the news categories as a lazily built singleton model and asks the server for them with an
 * RDM call when the model becomes ready, when the language changes or when it is refreshed. It
 * does not store location, radius, address, locality or the selected categories itself; those
 * accessors pass through to the RDNewsModel singleton, so both models read and write the same
 * state. Page-change events can start the next news page fetch, and model-change events are
 * re-sent as RELOAD_CAT_LIST. Header category lists come from partner config with fallback keys,
 * and an inner comparator orders category items.
 */
package com.dralevan.model;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RDCategoriesModel extends RDBaseModel {
	
	public static final String defaultColor = "#000000";
	private static volatile RDCategoriesModel instance = null;
	private static String TAG = "NEWS_CATEGORIES:";
	public static boolean doPlaceRequest = true;
	
	private RDCategoriesModel () {
		
	}
	
	/**
	 * Double-checked locking on the volatile field. The model is named, initialized and given its
	 * common setup in a local variable before it is published, so no caller sees it half set up.
	 */
	public static RDCategoriesModel getModel() {
		Logger.error(TAG, "ALEX JAN : RDCategoriesModel = ");
		if(instance == null) {
			synchronized(RDCategoriesModel.class) {
			if(instance == null) {
					RDCategoriesModel model = new RDCategoriesModel();
					model.modelName = "NEWS_CATEGORIES";
					model.initialize();
					model.initializeCommon();
					instance = model;
				}
			}
		}
		return instance;
	}
	/**
	 * Sets the single server action this model answers to, then registers for events: login and
	 * language changes through the connection manager, and page and model changes on this model's
	 * own listeners.
	 */
	@Override
	public  void initialize() {
		Logger.error(TAG, "ALEX JAN : RDCategoriesModel = ");
		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_NEWS_CATEGORY");
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED, this);
		
		addListener(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE, this);
		addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
		
		Logger.error(TAG, "ALEX JAN : RDCategoriesModel = ");
	}
	@Override
	public void attachProps(RDItem item) {
		Logger.error(TAG, "Inside attachProps NEWS CATS MODEL: " + item);
	}
	public void addIconBitMap (RDItem item) {
		
	}

	@Override
	public void onNotify(EventData data) {
		super.onNotify(data);
		Logger.error(TAG, "On notify in Categories model" + data.getEventName());
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE)) {
			// The currentPage prop must be a numeric string. A missing or non-numeric value makes
			// the parse throw before any fetch is requested.
			int currentPage = Integer.valueOf((String)data.getProps("currentPage"));
			int totalPage = RDNewsModel.getModel().getItems().size();
			
			// Prefetches when fewer than five pages remain past the current one, counting pages as
			// items in the news model. With 20 items, page 16 gives 4 and requests more, while
			// page 15 gives 5 and does not.
			if(totalPage - currentPage < 5) {
				requestNextPageNewsFromFilter();
			}
			
				
		} else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
			getCategories();
		} else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.LANGUAGE_CHANGED)) {
			getCategories();
		}else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)) {
			Logger.debug(TAG, "ALEX : Cats Model - MODEL_CHANGE calling RELOAD_CAT_LIST");
			// The event carries this model's name, so listeners can tell which category list to
			// reload.
			EventData d = new EventData(CommonConstants.ALL_EVENTS.RELOAD_CAT_LIST, modelName);
			dispatchEvent(d);
	}
		Logger.info(TAG, "model item length**************" + getItems().size());
	}
	
	
	public void getCategories () {
		Logger.error(TAG, "Calling get caterogies*************");
		// Only sends the request here; the categories arrive later, outside this method.
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsCategories");
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	/**
	 * This getter and the setters below keep no copy here; each call reads or writes the news
	 * model directly.
	 */
	public LatLng getCurrentLatLong() {
		return RDNewsModel.getModel().getCurrentLatLong();
	}

	public void setCurrentLatLong(LatLng currentLatLong) {
		RDNewsModel.getModel().setCurrentLatLong(currentLatLong);
	}

	public int getCurrentRadius() {
		return RDNewsModel.getModel().getCurrentRadius();
	}

	public void setCurrentRadius(int currentRadius) {
		RDNewsModel.getModel().setCurrentRadius(currentRadius);
	}

	public String getCurrentAddress() {
		return RDNewsModel.getModel().getCurrentAddress();
	}
	public void setCurrentAddress(String currentAddress) {
		RDNewsModel.getModel().setCurrentAddress(currentAddress);
	}
	
	public String getCurrentLocality() {	
		return RDNewsModel.getModel().getCurrentLocality();
	}
	
	public void setCurrentLocality(String currentLocality) {
		RDNewsModel.getModel().setCurrentLocality(currentLocality);
	}

	public void updateLocationAddress(String addr) {
		this.setCurrentAddress(addr);
	}
	
	/**
	 * Returns "All" when no item has this id. The result is null only when the item exists but has
	 * no name value.
	 */
	public String getCatName(String id) {
		RDItem item = getItem(id);
		return item != null ? item.getValueString("name") : "All";
	}
	
	public String getCurrentCatName() {
		return getSelectedCatsName();
	}
	public RDItem getCurrentCatItem() {
		String currentCat = "";
		return currentCat != null && !currentCat.equals("") ? getItem(currentCat) : null;
	}
	/**
	 * The color comes from the current category item's catColor and falls back to defaultColor
	 * only when there is no such item.
	 */
	public String getCatColor() {
		String color = defaultColor;
		RDItem item = getCurrentCatItem();
		color = item != null ? item.getValueString("catColor") : defaultColor;
		return color;
	}
	
	public String getSelectedCatsString() {
		return RDNewsModel.getModel().getAttribute("selectedCats");
	}
	public ArrayList<String> getSelectedCats () {
		return RDNewsModel.getModel().getSelectedCats();
	}
	public void setSelectedCats (ArrayList<String> selectedCats) {
		RDNewsModel.getModel().setSelectedCats (selectedCats);
	}
	
	/**
	 * Changes the selected list through the news model's getter and setter and only writes back
	 * when the id is present, so removing an absent id does nothing.
	 */
	public void removeSelectedCat(String cat) {
		ArrayList<String> sCats = getSelectedCats();
		if(sCats.contains(cat)) {
			sCats.remove(cat);
			setSelectedCats(sCats);
		}
	}
	
	/**
	 * Writes back only when the id is new, so the selected list never gets duplicates from this
	 * method.
	 */
	public void addSelectedCat(String cat) {
		ArrayList<String> sCats = getSelectedCats();
		if(!sCats.contains(cat)) {
			sCats.add(cat);
			setSelectedCats(sCats);
		}
	}
	
	/**
	 * Moves two places along the comma-separated header list. A valid cats string replaces the
	 * configured one. With "a,b,c,d", position 1 forward returns "d". Position 2 forward needs
	 * length above 4, so it returns null, and position 1 backward also returns null.
	 */
	public String getNextCategory(int position, boolean isForward, String cats) {
		String headerCatsString = getTopHeaderCategories();
		if(CommonUtils.isValidString(cats)) headerCatsString = cats;
		String[] headerCats = headerCatsString.split(",");
		if(isForward) {
			if(headerCats.length > position+2) {
				return headerCats[position+2];
			}
		} else {
			if(position-2 > -1) {
				return headerCats[position-2];
			}
		}
		return null;
		
	}
	
	/**
	 * Joins the names of the selected ids with ", " and skips null names. Both an empty selection
	 * and a selection whose names all came out null fall back to the localized all-categories
	 * label.
	 */
	public String getSelectedCatsName() {
		String names = "";
		ArrayList<String> sCats = getSelectedCats();
		if(sCats.size() > 0) {
			for(int i = 0; i < sCats.size(); i++) {
				String catName = getCatName(sCats.get(i));
				if(catName != null) {
				if(!names.equals(""))
					names += ", ";
				names += catName;
				}
			}
			
			if(names.equals("")) names = RDAppManager.getInstance().getContext().getResources().getString(R.string.label_all_categories);


		} else {
			names = RDAppManager.getInstance().getContext().getResources().getString(R.string.label_all_categories);
		}
		
		return names;
	}
	
	public void requestNewsFromFilter(int start, int limit) {
		RDNewsModel.getModel().requestNewsFromFilter(true, true);
	}
	
	public void requestNextPageNewsFromFilter() {
		RDNewsModel.getModel().requestNextPageNewsFromFilter(0);
	}

	@Override
	public void refreshModelData() {
		getCategories();
	}
	
	/**
	 * Tries mobile_home_page_category, then mobile_top_category, then header_links_category. It
	 * returns whatever the last lookup gave when none of them is valid.
	 */
	public String getTopHeaderCategories() {
		String topCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_home_page_category", "");
		if(!CommonUtils.isValidString(topCats)) {
			topCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_top_category", "");
		}
		if(!CommonUtils.isValidString(topCats)) {
			topCats = RDPartnerConfigModel.getModel().getPartnerConfig("header_links_category", "");
		}
		return topCats;
	}
	
	/**
	 * Same fallback chain as the header list, but it starts from the home-layout key.
	 */
	public String getHomePageCategories() {
		String topCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_top_category_home_layout", "");
		if(!CommonUtils.isValidString(topCats)) {
			topCats = RDPartnerConfigModel.getModel().getPartnerConfig("mobile_top_category", "");
		}
		if(!CommonUtils.isValidString(topCats)) {
			topCats = RDPartnerConfigModel.getModel().getPartnerConfig("header_links_category", "");
		}
		return topCats;
	}

	/**
	 * Sorts the caller's list in place; a null or empty list is left alone.
	 */
	public void sortCategories(ArrayList<RDItem> cats) {
	    //order based on sorting_order and then alphabetically
	    if(cats != null && cats.size() > 0) {
	    		Collections.sort(cats, new CustomComparator());
	    }
	    
	}
	
	class CustomComparator implements Comparator<RDItem> {
	    @Override
		public int compare(RDItem o1, RDItem o2) {
	    	
	       Integer s1 = CommonUtils.getInteger(o1.getValueString("sorting_order"));
	       Integer s2 = CommonUtils.getInteger(o2.getValueString("sorting_order"));
	       
	       // Items with no sorting_order, or one that yields no integer, get 1000 and sort as if
	       // they had that value.
	       if(s1 == null) s1 =1000;
	       if(s2 == null) s2 =1000;
	       
	       String n1 = o1.getValueString("name");
	       String n2 = o2.getValueString("name");
	       
	       Logger.debug(TAG, "Inside sorting ..... "+s1+" : "+s2+" : "+n1+" : "+n2+" : "+(s2-s1));
	       
	       if(s1.equals(s2)) {
	    	   return n1.compareTo(n2);
	       } else {
	    	   int result = 0;
	    	   // Larger sorting_order values come first. With s1 = 2 and s2 = 5 the difference is
	    	   // 3, so the result is 1 and o1 is placed after o2. Equal orders fall back to
	    	   // ascending name order.
	    	   if(s2-s1 > 0) result = 1;
	    	   else if(s2-s1 < 0) result = -1;
	    	   Logger.debug(TAG, "Inside sorting ..... Number"+result);

	    	   return result;
	       }
	    }
	}
	
	
}
