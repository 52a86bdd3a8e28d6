/*
 * Builds the home page as a vertical list of category sections, one per category RDItem. Each
 * section holds that category's news from RDNewsModel, capped by the home_page_news_count integer
 * resource. A category whose extra_css contains mobile_app_news_slider becomes a slider section of
 * news cards added to a linear layout. Any other category becomes a listing section with a nested
 * RecyclerView and its own child adapter. Child adapters are kept by category id so updateNewsData
 * can push fresh news into a listing section, and the view type encodes both position and section
 * kind for onCreateViewHolder to decode.
 */
package com.dralevan.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RDHomePageViewRecyclerAdapter extends RDRecyclerAdapter {

	private static final String TAG = "RDHomePageViewRecyclerAdapter";
	private List<RDItem> mItems;
	/**
	 * Set by setCategoryId, and overwritten by every onCreateViewHolder call.
	 */
	private RDItem categoryItem = null;
	private Activity activity;
	/**
	 * Child adapters of listing sections, keyed by category id; each bind of a listing row
	 * replaces its entry.
	 */
	private HashMap<String, RDRecyclerAdapter> childAdapters = new HashMap<String, RDRecyclerAdapter> ();

	public RDHomePageViewRecyclerAdapter(List<RDItem> items, Activity _activity) {
		mItems = items;
		activity = _activity;
	}
	
	public void setCategoryId(String categoryId)
	{
		// A null id leaves the current categoryItem unchanged.
		if(categoryId != null)
		{
			categoryItem = RDCategoriesModel.getModel().getItem(categoryId);
		}
	}
	
	@Override
	public void updateData(List<RDItem> items) {
		Logger.error(TAG, "Inside updateData" + items);
		Logger.showCallStack();
		// A different list is copied into the held one. The same list is kept, because clearing it
		// first would also empty the incoming items.
		if( mItems != items)
		{
			mItems.clear();
			mItems.addAll(items);
			notifyDataSetChanged();
		}else
		{
			mItems = items;
			notifyDataSetChanged();
		}
		
	}
	
	public void updateNewsData(String categoryId, ArrayList<RDItem> items) {
		Logger.error(TAG, "Inside updateData" + categoryId + " : " + items);
		// Only listing sections register a child adapter. News for a slider category, or for a
		// category not yet bound, is dropped here.
		RDRecyclerAdapter adapter = childAdapters.get(categoryId);
		
		if(adapter != null)
		{
			adapter.updateData(items);
		}
	}
	

	@Override
	public int getItemViewType(int position) {
		// View type is twice the position, plus one for a slider row, so a holder is only reused
		// for the same position and layout. onCreateViewHolder relies on this to index mItems with
		// half the view type.
		String extraCSS = mItems.get(position).getValueString("extra_css");
		return position * 2 + (extraCSS != null && extraCSS.indexOf("mobile_app_news_slider") > -1 ? 1 : 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		
		RecyclerView.ViewHolder holder = null;
		// Half the view type is the position. This also overwrites the categoryItem
		// field.
		categoryItem = mItems.get(viewType / 2);
		if (categoryItem != null) {
			String extraCSS = categoryItem.getValueString("extra_css");
			Logger.error(
					TAG,
					"extraCSS ==>>>>>>>>>>> " + extraCSS + "  : "
							+ categoryItem.getValueString("name") +" : "+viewType);
			if(extraCSS != null) {
				Logger.error(TAG, "extraCSS ==>>>>>> " +  extraCSS.indexOf("mobile_app_news_slider"));
			}
			
			// The slider layout is used only when extra_css names mobile_app_news_slider, the same
			// test getItemViewType uses to make its odd types. Every other case, including a null
			// item, falls through to the listing layout.
			if (extraCSS != null && extraCSS.indexOf("mobile_app_news_slider") > -1 ) { 
				
				View v = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.inflat_news_slider_section, viewGroup, false);
				holder = new LocalViewHolderSlider(v);
			}
		}
		
		if (holder == null) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.inflat_news_list_section, viewGroup, false);

			holder = new LocalViewHolderListing(v);
		}

		return holder;
	}

	private void addNewsInHorizontalView(RDItem catItem, List<RDItem> news, LocalViewHolderSlider viewHolder) 
	{
		// Drop views from an earlier bind of this holder
		viewHolder.newsScrollView.removeAllViews();
		if (news == null) {
			return;
		}
		// Builds one card per news item. The heading is set only when it is valid, and the image
		// is loaded only when a URL could be built from a valid primaryImageId.
		for (int i = 0; i < news.size(); i++) {
			RDItem item = news.get(i);

			View newsView = activity.getLayoutInflater().inflate(R.layout.inflat_news_big, null);
			
			ImageView newsImage = (ImageView) newsView.findViewById(R.id.news_image);
			TextView heading = (TextView) newsView.findViewById(R.id.news_heading);
			
			if(CommonUtils.isValidString(item.getValueString("heading"))){
				String newsTitle = item.getValueString("heading");
				heading.setText(newsTitle );
			}
			
			String imageUrl = "";
			String primaryImageId = item.getValueString("primaryImageId");
			if(CommonUtils.isValidString(primaryImageId))
			{
				imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
			}	
			
			if(CommonUtils.isValidString(imageUrl))
			{
				CommonUtils.setImageInView(activity, newsImage, imageUrl);
			}
			
			viewHolder.newsScrollView.addView(newsView);
			
			// Image and heading both carry the item id, which the shared listener below reads to
			// open that item's details.
			newsImage.setTag(item.getItemId());
			heading.setTag(item.getItemId());
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String itemId = (String) v.getTag();
					RDAppNavigation.openNewsDetails(activity, itemId, CommonConstants.NEWS_TYPE.NEWS);
				}
			};
			
			newsImage.setOnClickListener(listener);
			heading.setOnClickListener(listener);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolderObj,
			final int position) {
		RDItem item = mItems.get(position);
		

		String catName = item.getValueString("name");
		String extraCSS = item.getValueString("extra_css");
		
		Logger.error(TAG, "extraCSS == "+extraCSS+ "  : "+catName);
		
		// The number of news items requested for each section comes from a resource integer.
		int newsCount = activity.getResources().getInteger(R.integer.home_page_news_count);
		
		// News are fetched by the category's id as an Integer; a null or empty result hides the
		// section wrapper below.
		List<RDItem> news = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(item.getItemId()), newsCount, null);
		boolean hideHeading = false;
		
		// hide_mobile_heading in extra_css hides the category name in both layouts.
		if(extraCSS != null && extraCSS.indexOf("hide_mobile_heading") > -1)
		{
			hideHeading = true;
		}
		
		
		// The holder class decides how the news are laid out; onCreateViewHolder chose it from the
		// same extra_css test.
		if(viewHolderObj instanceof LocalViewHolderSlider){
			
			LocalViewHolderSlider viewHolder = (LocalViewHolderSlider) viewHolderObj;				
			
			if(news != null && news.size() != 0)
			{
				viewHolder.newsSectionWrapper.setVisibility(View.VISIBLE);
			}else
			{
				viewHolder.newsSectionWrapper.setVisibility(View.GONE);
			}
	
			// The read more link carries the category id so onClick can open that category's news
			// page.
			viewHolder.readMore.setTag(item.getItemId());
			viewHolder.readMore.setOnClickListener(this);
			
			viewHolder.catName.setText(catName);
			if(hideHeading)
			{
				viewHolder.catName.setVisibility(View.GONE);
			}else
			{
				viewHolder.catName.setVisibility(View.VISIBLE);
			}
			// Rebuilds the card row from scratch on every bind of this holder.
			addNewsInHorizontalView(item, news, viewHolder);
			

		}else{	
			
			LocalViewHolderListing viewHolder = (LocalViewHolderListing) viewHolderObj;
			if(news != null && news.size() != 0)
			{
				viewHolder.newsSectionWrapper.setVisibility(View.VISIBLE);
			}else
			{
				viewHolder.newsSectionWrapper.setVisibility(View.GONE);
			}
			
			viewHolder.readMore.setTag(item.getItemId());
			viewHolder.readMore.setOnClickListener(this);
			
			viewHolder.catName.setText(catName);
			if(hideHeading)
			{
				viewHolder.catName.setVisibility(View.GONE);
			}else
			{
				viewHolder.catName.setVisibility(View.VISIBLE);
			}
		
			RDRecyclerAdapter adapter = null;
			// mobile_app_news_listing_first_big selects RDNewsListingRecyclerAdapter, and anything
			// else selects RDCategoryNewsListingRecyclerAdapter. Both receive the category id
			// through setCat.
			if(extraCSS != null && extraCSS.indexOf("mobile_app_news_listing_first_big") > -1 )
			{
				adapter = new RDNewsListingRecyclerAdapter(news, activity); 
				((RDNewsListingRecyclerAdapter) adapter).setCat(item.getItemId());
			}else
			{
				adapter = new RDCategoryNewsListingRecyclerAdapter(news, activity); 
				((RDCategoryNewsListingRecyclerAdapter) adapter).setCat(item.getItemId());
			}
			
			// Each bind makes a new child adapter and layout manager. The map entry is replaced so
			// updateNewsData reaches the adapter currently on screen.
			childAdapters.put(item.getItemId(), adapter);
			viewHolder.newsItemWrapper.setAdapter(adapter); 
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
			viewHolder.newsItemWrapper.setLayoutManager(linearLayoutManager );
		
		}
	}

	public class LocalViewHolderListing extends RecyclerView.ViewHolder {
		private final LinearLayout newsSectionWrapper;
		private final TextView catName;
		private final TextView readMore;
		private final RecyclerView newsItemWrapper;

		LocalViewHolderListing(View v) {
			super(v);
			newsSectionWrapper = (LinearLayout) v
					.findViewById(R.id.news_section_wrapper);
			catName = (TextView) v.findViewById(R.id.categry_name);
			readMore = (TextView) v.findViewById(R.id.read_more);
			newsItemWrapper = (RecyclerView) v
					.findViewById(R.id.news_recycler_view);

		}
	}

	public class LocalViewHolderSlider extends RecyclerView.ViewHolder {
		private final LinearLayout newsSectionWrapper;
		private final LinearLayout newsScrollView;
		private final TextView catName;
		private final TextView readMore;


		LocalViewHolderSlider (View v) {
			super(v);
			newsSectionWrapper = (LinearLayout) v
					.findViewById(R.id.news_section_wrapper);
			newsScrollView = (LinearLayout) v
					.findViewById(R.id.news_scrollview_layout);
			catName = (TextView) v.findViewById(R.id.categry_name);
			readMore = (TextView) v.findViewById(R.id.read_more);
			
		}
	}

	@Override
	public int getItemCount() {

		return mItems.size();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_more:
			// The tag is the category id set in onBindViewHolder; a null tag does nothing.
			String catId = (String) v.getTag();
			if(catId != null)
			{
				Logger.error(TAG, "catId == "+ catId);
				RDAppNavigation.openCategoryNewsPage(activity, catId);
			}							
			break;
		default:
			break;
		}

	};
}
