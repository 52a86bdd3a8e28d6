/*
 * Adapts a list of news items for a RecyclerView with one card layout per row: heading, date, a
 * full-width image and a share button. onBindViewHolder fills a card from the item's string fields
 * and tags the clickable views with the item id. onClick uses that id to share the item through
 * the news model or to open its details. The list given to the constructor is kept and refilled in
 * place by updateData, and the category id is only stored for callers.
 */
package com.dralevan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;

import java.util.List;

public class RDNewsRecyclerAdapter extends RDRecyclerAdapter
{

	/********************************************/
	/**************** CONSTANTS **************/

	/**************** Class Specific CONSTANTS **************/
	private static final String TAG = "RDNewsRecyclerAdapter";

	/********************************************/
	/*********** PRIVATE CLASS MEMBERS *********/
	private Integer categoryId = null;
	private List<RDItem> mItems;
	private Activity activity;

	/****************************************************/
	/*********** SETTERS / GETTERS / Constructors *********/

	public RDNewsRecyclerAdapter(List<RDItem> items, Activity _activity) {
		// The caller's list is kept by reference, so the refill in updateData shows up in it too.
		mItems = items;
		activity = _activity;
	}

	/**
	 * Category id held for callers; binding and clicks in this class do not read it.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void updateData(List<RDItem> items)
	{

		// Clearing is skipped when the same list object comes back, since clearing it would also
		// empty the source of addAll and leave no items.
		if (mItems != items) {
			mItems.clear();
			mItems.addAll(items);
			notifyDataSetChanged();
		} else {
			mItems = items;
			notifyDataSetChanged();
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{

		// Every row uses the same layout, so the view type is not consulted.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_item, viewGroup, false);
		return new LocalViewHolder(v);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolderObj, int position)
	{

		RDItem item = mItems.get(position);
		LocalViewHolder viewHolder = (LocalViewHolder) viewHolderObj;


		Logger.error(TAG, "ALEX  ::: onBindViewHolder item ::: " + position + " Item  = " + item);

		String headingS = item.getValueString("heading");

		String primaryImageId = item.getValueString("primaryImageId");
		// This variable holds the thumbnail field, which is the one checked for an external URL
		// below.
		String primaryImageUrl = item.getValueString("primaryImageThumb");


		Logger.debug(TAG, "========================= primaryImageId = " + primaryImageId + " --- " + CommonUtils.getNewsImageURL(primaryImageId));

		// Item ids set as tags are read back by onClick; they are set on every bind because a
		// recycled holder keeps the previous item's tags.
		viewHolder.shareNews.setTag(item.getItemId());
		viewHolder.newsItemWrapper.setTag(item.getItemId());
		// The image fills the screen width at the shared news image height.
		viewHolder.newsImage.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
		viewHolder.newsImage.getLayoutParams().height = CommonUtils.getNewsImageHeight();

		viewHolder.heading.setText(Html.fromHtml(headingS));

		// The formatted date goes through Html.fromHtml like the heading, so any markup in it is
		// rendered.
		viewHolder.newsTime.setText(Html.fromHtml(DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"))));

		// Source order: external thumbnail URL, then a 100 by 60 URL built from the image id, else
		// the image area is hidden. Visibility is set in every branch, so a recycled card does not
		// keep the last state.
		if (CommonUtils.isExternalURL(primaryImageUrl)) {
			CommonUtils.setImageInView(activity, viewHolder.newsImage, primaryImageUrl);
			viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
			viewHolder.newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (CommonUtils.isValidString(primaryImageId)) {
			String url = CommonUtils.getNewsImageURL(primaryImageId, 100, 60);
			CommonUtils.setImageInView(activity, viewHolder.newsImage, url);
			viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newsImageWrapper.setVisibility(View.GONE);
		}

		viewHolder.shareNews.setOnClickListener(this);
		viewHolder.newsItemWrapper.setOnClickListener(this);
	}

	@Override
	public int getItemCount()
	{
		return mItems.size();
	}

	@Override
	public void onClick(View v) {
		// A view without a tag gives null and the click does nothing.
		String itemId = (String) v.getTag();
		Logger.debug(TAG, "Onclick : ItemId == " + itemId);
		if (itemId != null) {
			// The item comes from the shared news model by id and may be null; sharing needs it,
			// while the analytics label share-<locality>-<id> falls back to the tag id.
			RDItem newsItem = RDNewsModel.getModel().getItem(itemId);
			switch (v.getId()) {

				case R.id.share_news:
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, ("share-" + RDUserModel.getModel().getUserLocality() + "-" + (newsItem != null ? newsItem.getItemId() : itemId)));
					if (newsItem != null) {
						CommonUtils.shareNewsOnOtherApps(activity, newsItem);
					}
					break;


				case R.id.news_item_wrapper:
					// Only the card wrapper opens details, and it needs just the id.
					RDAppNavigation.openNewsDetails(activity, itemId, CommonConstants.NEWS_TYPE.NEWS);
					break;

			}
		}

	}

	/******************************************************/
	/*********** Public HELPING VIEW HOLDER CLASS ***********/
	public class LocalViewHolder extends RecyclerView.ViewHolder
	{

		/**************** MENBER VARIABLES **************/
		private final TextView heading;
		private final ImageView newsImage;
		private final ImageView shareNews;
		private final TextView newsTime;
		private final FrameLayout newsImageWrapper;
		private final LinearLayout newsItemWrapper;

		/**************** CONSTRUCTOR **************/
		LocalViewHolder(View v)
		{
			super(v);
			// These ids must exist in inflat_news_item, and the casts expect a FrameLayout image
			// wrapper and a LinearLayout item wrapper.
			this.heading = (TextView) v.findViewById(R.id.news_heading);
			this.newsImage = (ImageView) v.findViewById(R.id.news_image);
			this.newsTime = (TextView) v.findViewById(R.id.news_time);
			this.shareNews = (ImageView) v.findViewById(R.id.share_news);
			this.newsImageWrapper = (FrameLayout) v.findViewById(R.id.news_image_wrapper);
			this.newsItemWrapper = (LinearLayout) v.findViewById(R.id.news_item_wrapper);
		}
	}

}
