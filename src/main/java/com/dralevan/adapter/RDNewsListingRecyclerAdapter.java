/*
 * Adapts a list of news items for a RecyclerView where the first row is a large highlight card and
 * each later row is a compact listing row with a quarter-width thumbnail and a date.
 * onCreateViewHolder picks the layout from the view type. onBindViewHolder fills that layout from
 * the item's string fields and stores the item id as a tag on the clickable views. onClick reads
 * the tag back to share the news item or open its details. The item list is shared with the
 * caller, and updateData refills it in place.
 */
package com.dralevan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dralevan.view.MainActivity;

import java.util.List;

public class RDNewsListingRecyclerAdapter extends RDRecyclerAdapter
{

	/********************************************/
	/**************** CONSTANTS **************/

	/**************** Class Specific CONSTANTS **************/
	private static final String TAG = "RDNewsListingRecyclerAdapter";

	/********************************************/
	/*********** PRIVATE CLASS MEMBERS *********/
	private List<RDItem> mItems;
	private String catId = null;
	/**
	 * Activity used by onClick to share and to open news details; image loading in
	 * onBindViewHolder goes through MainActivity.getInstance() instead.
	 */
	private Activity activity;

	/****************************************************/
	/*********** SETTERS / GETTERS / Constructors *********/

	public RDNewsListingRecyclerAdapter(List<RDItem> items, Activity _activity)
	{
		// The list is kept by reference, not copied, so the clear and addAll in updateData also
		// change the caller's list.
		this.mItems = items;
		this.activity = _activity;
	}

	@Override
	public void updateData(List<RDItem> items)
	{

		// A different list is copied into the held list so the adapter keeps one list object;
		// clearing first means a new list of 3 items after one of 10 leaves exactly 3. When the
		// same object comes back, clearing it would also empty the source of addAll and leave no
		// items, so that branch only refreshes.
		if (mItems != items) {
			mItems.clear();
			mItems.addAll(items);
			notifyDataSetChanged();
		} else {
			mItems = items;
			notifyDataSetChanged();
		}

	}

	public void setCat(String catId)
	{
		this.catId = catId;
	}



	// Every position gets its own view type; only position 0 uses the highlight layout
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType)
	{
		View v;
		RecyclerView.ViewHolder holder;

		// Because getItemViewType returns the position, viewType 0 means position 0; every other
		// position gets the listing layout and holder, and onBindViewHolder must cast by the same
		// test.
		if (viewType == 0) {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_first_highlight_view, viewGroup, false);
			holder = new ViewHolderCommon(v);
		} else {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_first_highlight_listing, viewGroup, false);
			holder = new ViewHolderListing(v);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{

		// Position must be below getItemCount, which is the size of this same list.
		RDItem item = mItems.get(position);

		Logger.debug(TAG, "ALEX  ::: onBindViewHolder item ::: " + position + " catId  = " + this.catId);

		String headingS = item.getValueString("heading");

		// The formatted date is shown only by the listing branch below.
		String dateString = DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"));
		String primaryImageId = item.getValueString("primaryImageId");
		String primaryImageUrl = item.getValueString("primaryImageUrl");
		String primaryImageThumb = item.getValueString("primaryImageThumb");

		Logger.error(TAG, "========================= primaryImageId = " + primaryImageId + " --- " + CommonUtils.getNewsImageURL(primaryImageId) + " : " + holder.getItemViewType());

		// The holder's view type equals its position, so this test matches the one in
		// onCreateViewHolder and the cast below succeeds.
		if (holder.getItemViewType() == 0) {
			final ViewHolderCommon viewHolder = (ViewHolderCommon) holder;

			// The item id stored as a tag is what onClick reads back, so it is set on every bind;
			// a recycled holder would otherwise keep the previous item's id.
			viewHolder.shareNews.setTag(item.getItemId());
			viewHolder.newsItemWrapper.setTag(item.getItemId());
			// The highlight image spans the full screen width, at the height CommonUtils gives for
			// news images.
			viewHolder.newsImage.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
			viewHolder.newsImage.getLayoutParams().height = CommonUtils.getNewsImageHeight();

			//TextView
			viewHolder.heading.setText(Html.fromHtml(headingS));

			// Source order: an external primaryImageUrl wins, then a URL built from
			// primaryImageId, else the image area is hidden so the card leaves no empty space.
			if (CommonUtils.isExternalURL(primaryImageUrl)) {
				CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.newsImage, primaryImageUrl);
				viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
				viewHolder.newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else if (CommonUtils.isValidString(primaryImageId)) {
				String url = CommonUtils.getNewsImageURL(primaryImageId);
				CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.newsImage, url);
				viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newsImageWrapper.setVisibility(View.GONE);
			}

			viewHolder.shareNews.setOnClickListener(this);
			viewHolder.newsItemWrapper.setOnClickListener(this);
		} else {
			final ViewHolderListing viewHolder = (ViewHolderListing) holder;
			viewHolder.shareNews.setTag(item.getItemId());
			viewHolder.itemWrapper.setTag(item.getItemId());

			//TextView
			viewHolder.heading.setText(Html.fromHtml(headingS));

			//DATE
			viewHolder.date.setText(dateString);
			// The thumbnail is a quarter of the screen width, with height at 0.6 of that width. A
			// 1080 px screen gives 270 by 162, and intValue drops any fraction, so width 271 gives
			// 162.6, then 162.
			int width = RDAppManager.getInstance().getScreenWidth() / 4;

			viewHolder.imageView.getLayoutParams().width = width;
			Double imageHeight = new Double(width) * 0.6;
			int imageHeightInt = imageHeight.intValue();
			viewHolder.imageView.getLayoutParams().height = imageHeightInt;

			//image
			if (CommonUtils.isExternalURL(primaryImageThumb)) {
				viewHolder.imageWrapper.setVisibility(View.VISIBLE);
				CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.imageView, primaryImageThumb);
				viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else if (CommonUtils.isValidString(primaryImageId)) {
				String url = CommonUtils.getNewsImageURL(primaryImageId, 100, 60);
				CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.imageView, url);
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}

			viewHolder.shareNews.setOnClickListener(this);
			viewHolder.itemWrapper.setOnClickListener(this);
		}

	}

	@Override
	public int getItemCount()
	{
		return mItems.size();
	}

	@Override
	public void onClick(View v) {
		// Tags hold item ids set in onBindViewHolder; a view without a tag yields null and the
		// click is ignored.
		String itemId = (String) v.getTag();
		Logger.debug(TAG, "Onclick : ItemId == " + itemId);
		if (itemId != null) {
			// The lookup goes to the shared news model, not this adapter's list, so it returns
			// null for an id the model does not hold.
			RDItem newsItem = RDNewsModel.getModel().getItem(itemId);
			switch (v.getId()) {

				case R.id.share_news:
					// The analytics label is share-<locality>-<id>, falling back to the tag id
					// when the model has no item; the share itself needs the model item and is
					// skipped without it.
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, ("share-" + RDUserModel.getModel().getUserLocality() + "-" + (newsItem != null ? newsItem.getItemId() : itemId)));
					if (newsItem != null) {
						CommonUtils.shareNewsOnOtherApps(activity, newsItem);
					}
					break;


				// news_item_wrapper is the highlight row and content_tab the listing row; both
				// open details by id alone, so they do not depend on the model lookup.
				case R.id.news_item_wrapper:
				case R.id.content_tab:
					RDAppNavigation.openNewsDetails(activity, itemId, CommonConstants.NEWS_TYPE.NEWS);
					break;

			}
		}

	}

	/******************************************************/
	/*********** Public HELPING VIEW HOLDER CLASS ***********/
	public class ViewHolderCommon extends RecyclerView.ViewHolder
	{

		/**************** MENBER VARIABLES **************/
		private final TextView heading;
		private final ImageView newsImage;
		private final ImageView shareNews;
		private final RelativeLayout newsImageWrapper;
		private final LinearLayout newsItemWrapper;

		/**************** CONSTRUCTOR **************/
		ViewHolderCommon(View v)
		{
			super(v);
			this.heading = (TextView) v.findViewById(R.id.news_heading);
			this.newsImage = (ImageView) v.findViewById(R.id.news_image);
			// share_news exists in both layouts, so onClick treats it the same for either holder.
			this.shareNews = (ImageView) v.findViewById(R.id.share_news);
			this.newsImageWrapper = (RelativeLayout) v.findViewById(R.id.news_image_wrapper);
			this.newsItemWrapper = (LinearLayout) v.findViewById(R.id.news_item_wrapper);
		}
	}

	public class ViewHolderListing extends RecyclerView.ViewHolder
	{

		/**************** MENBER VARIABLES **************/
		private View itemWrapper;
		private final TextView heading;
		private final LinearLayout imageWrapper;
		private final ImageView imageView;
		private final TextView date;
		private final ImageView shareNews;


		/**************** CONSTRUCTOR **************/
		ViewHolderListing(View v)
		{
			super(v);
			// itemWrapper is the content_tab view, which is why onClick also handles that id.
			this.itemWrapper = (LinearLayout) v.findViewById(R.id.content_tab);
			this.heading = (TextView) v.findViewById(R.id.content_heading);
			this.date = (TextView) v.findViewById(R.id.news_time);
			this.imageWrapper = (LinearLayout) v.findViewById(R.id.content_image_wrapper);
			this.imageView = (ImageView) v.findViewById(R.id.content_image);
			this.shareNews = (ImageView) v.findViewById(R.id.share_news);

		}
	}

}
