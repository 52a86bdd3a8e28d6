/*
 * Static helpers that open the app's screens. Each specific method picks a target activity class,
 * packs its arguments as string pairs and hands them to the generic openActivity overloads, which
 * start the activity with a slide-in animation. Enum arguments travel as their name() strings, so
 * TAB_FEEDS.PENDING becomes "PENDING". The class also keeps a static current-activity reference
 * and falls back to the main activity whenever no current one is set.
 */
package com.dralevan.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralevan.R;
import com.dralevan.model.RDItem;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.view.CategoryNewsActivity;
import com.dralevan.view.CreateFeedActivity;
import com.dralevan.view.FeedDetailActivity;
import com.dralevan.view.FeedsActivity;
import com.dralevan.view.LiveTvActivity;
import com.dralevan.view.LoggedinMenuActivity;
import com.dralevan.view.LoginActivity;
import com.dralevan.view.NewsDetailActivityV1;
import com.dralevan.view.NewsDetailActivityV2;
import com.dralevan.view.ProfileActivity;
import com.dralevan.view.ProfileEditActivity;
import com.dralevan.view.ResetPasswordActivity;
import com.dralevan.view.SelectDataActivity;

import java.util.HashMap;
import java.util.Iterator;

public class RDAppNavigation {
	private static final String TAG = "RDAppNavigation";
	private static Activity currentOpenActivity = null;
	private static Activity mainActivity = null;
	
	//open Activities
	public static void openCreateStory(Activity activity){
		openActivity(activity, CreateFeedActivity.class);
	}
	
	/**
	 * A null story opens the empty create screen; otherwise the same CreateFeedActivity receives
	 * the story's item id and the type FEED.
	 */
	public static void openEditStory(Activity activity, RDItem story){
		if(story == null) {
			openCreateStory(activity);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("itemId", story.getItemId());
			params.put("type", CommonConstants.NEWS_TYPE.FEED.name());
			openActivity(activity, CreateFeedActivity.class, params);
		}
		
	}
	
	/**
	 * This method and openSearchNewsPage both target CategoryNewsActivity and differ only in
	 * passing "categoryId" or "searchString".
	 */
	public static void openCategoryNewsPage(Activity activity, String categoryId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryId", categoryId);
		openActivity(activity, CategoryNewsActivity.class, params);
	}
	public static void openSearchNewsPage(Activity activity, String searchString) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchString", searchString);
		openActivity(activity, CategoryNewsActivity.class, params);
	}
	
	
	/**
	 * Does nothing for a user who is not logged in. It also starts the menu directly, so the
	 * slide-in transition from openActivity is not applied.
	 */
	public static void openRightMenu(Activity activity) {
		if(RDConnectionManager.getInstance().isLoggedInUser()) {
			activity.startActivity(new Intent(activity, LoggedinMenuActivity.class));
		}
	}
	
	public static void openResetPassword(Activity activity) {
		openActivity(activity, ResetPasswordActivity.class);
	}
	
	public static void openDashboard(Activity activity) {
	}
	
	/**
	 * The only caller here that passes addParamsInIntent as true, so these params go on the intent
	 * as individual extras.
	 */
	public static void openSelectData(Activity activity, HashMap<String, String> params) {
		openActivity(activity, SelectDataActivity.class, params, true);
	}
	
	public static void openRegisterPage(Activity activity) {
		openActivity(activity, LoginActivity.class);
	}
	
	/**
	 * Defaults to the PENDING tab.
	 */
	public static void openMyFeedsPage(Activity activity) {
		openMyFeedsPage(activity, CommonConstants.TAB_FEEDS.PENDING);
		
	}
	public static void openMyFeedsPage(Activity activity, CommonConstants.TAB_FEEDS tab) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("tab", tab.name());
		openActivity(activity, FeedsActivity.class, m);
		
	}
	
	public static void openAcceptedFeedsPage(Activity activity, CommonConstants.TAB_FEEDS tab) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("tab", tab.name());
		
	}
	
	public static void openLiveTV(Activity activity){
		openActivity(activity, LiveTvActivity.class);
	}
	
	/**
	 * The details_webview_enabled boolean resource selects NewsDetailActivityV2 when true and
	 * NewsDetailActivityV1 otherwise; both receive the same itemId and type extras.
	 */
	public static void openNewsDetails(Activity activity, String itemId, CommonConstants.NEWS_TYPE type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("itemId", itemId);
		params.put("type", type.name());
		if(RDAppManager.getInstance().getContext().getResources().getBoolean(R.bool.details_webview_enabled)){
			openActivity(activity, NewsDetailActivityV2.class, params);
		} else {
			openActivity(activity, NewsDetailActivityV1.class, params);
		}
	}
	public static void openFeedDetails(Activity activity, String itemId, CommonConstants.NEWS_TYPE type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("itemId", itemId);
		params.put("type", type.name());
		openActivity(activity, FeedDetailActivity.class, params);
	}
	
	public static void openMyProfile(Activity activity) {
		openActivity(activity, ProfileActivity.class);
	}
	
	public static void openEditProfile(Activity activity) {
		openActivity(activity, ProfileEditActivity.class);
	}
	
	
	//Generics METHODS TO OPEN ACTIVITIES
	public static void openActivity(Activity currentActivity, Class newActivity){
		openActivity(  currentActivity,  newActivity,  null); 
	}
	public static void openActivity(Activity currentActivity, Class newActivity, HashMap<String, String> params){
		openActivity(currentActivity, newActivity, params, false);
	}
	/**
	 * A null params opens the screen with no extras. With addParamsInIntent, each pair is put on
	 * the intent directly; otherwise the pairs are gathered in a Bundle and added with putExtras.
	 * Either way the receiver reads them as string extras under the same keys.
	 */
	public static void openActivity(Activity currentActivity, Class newActivity, HashMap<String, String> params,  boolean addParamsInIntent){
		Intent intent = new Intent(currentActivity, newActivity);
		if(params != null) {
			Iterator<String> keys = params.keySet().iterator();
			if(addParamsInIntent) {
				while(keys.hasNext()){
					String key = keys.next();
					String val = params.get(key);
					intent.putExtra(key, val);
				}
			} else {
				Bundle b = new Bundle();
				while(keys.hasNext()){
					String key = keys.next();
					String val = params.get(key);
					b.putString(key, val);
				}
				intent.putExtras(b);
			}
		}
		currentActivity.startActivity(intent);
		// overridePendingTransition takes effect only when called right after startActivity, so
		// these two lines must stay in this order.
		currentActivity.overridePendingTransition(	R.anim.abc_slide_in_bottom, R.anim.stable);
	}


	/**
	 * Passing null resets the current activity to the main activity, which may itself still be
	 * null.
	 */
	public static void setCurrentOpenActivity(Activity activity) {
		if(activity == null) {
			currentOpenActivity = mainActivity;
		} else {
			currentOpenActivity = activity;
		}
		Logger.debug(TAG, "Inside setCurrentOpenActivity : " + currentOpenActivity);
	}
	
	// Clears the current activity only while it is still the given one; a next screen whose
	// onStart ran before the given one's onDestroy stays current.
	public static void clearCurrentOpenActivity(Activity activity) {
		if (getCurrentOpenActivity() == activity) {
			setCurrentOpenActivity(null);
		}
	}

	/**
	 * Falls back to the main activity while no current one is set, for example before the first
	 * setCurrentOpenActivity call.
	 */
	public static Activity getCurrentOpenActivity() {
		return currentOpenActivity == null ? mainActivity :  currentOpenActivity;
	}

	/**
	 * The main activity is the fallback used by setCurrentOpenActivity(null) and
	 * getCurrentOpenActivity.
	 */
	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
		
	}

}
