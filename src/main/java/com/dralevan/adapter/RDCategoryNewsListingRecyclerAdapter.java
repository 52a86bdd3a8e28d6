/*
 * Binds a list of news RDItems into rows that show a heading, a formatted date and a thumbnail
 * sized from the screen width. Each row's wrapper and share icon carry the item id as their tag
 * and use this adapter as click listener. onClick reads the tag back: a row tap opens the news
 * details screen, and a share tap passes the RDNewsModel item to the share helper. updateData
 * replaces the shown items and redraws.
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
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;
import com.dralevan.view.MainActivity;

import java.util.List;

public class RDCategoryNewsListingRecyclerAdapter extends RDRecyclerAdapter {

	private static final String TAG = "RDCategoryNewsListingRecyclerAdapter";
	/**
	 * The list the adapter shows; updateData refills it in place when handed a different list.
	 */
	private List<RDItem> mItems;
	/**
	 * Category id set through setCat; here it only appears in debug logging.
	 */
	private String catId = null;
	private Activity currentActivty;


	public RDCategoryNewsListingRecyclerAdapter(List<RDItem> items, Activity _currentActivty) {
		mItems = items;
		this.currentActivty = _currentActivty;
	}
	
	@Override
	public void updateData(List<RDItem> items) {
		// A different list is copied into the held one. The same list is kept as it is, because
		// clearing it first would also empty the incoming items.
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
	 
	public void setCat(String catId)
	{
		this.catId = catId;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a holder is never recycled into a different
		// position.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_listing, viewGroup, false);
		return (new ViewHolderListing(v));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final RDItem item = mItems.get(position);
		
		Logger.debug(TAG, "MORGAN  ::: onBindViewHolder item ::: " + position+" catId  = "+catId);
       
		String headingS = item.getValueString("heading");
		String dateString = DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"));
		String primaryImageId = item.getValueString("primaryImageId");
		String primaryImageUrl = item.getValueString("primaryImageThumb");
		Logger.debug(TAG, "========================= primaryImageId = "+primaryImageId  + " --- "+CommonUtils.getNewsImageURL(primaryImageId) + " : " + holder.getItemViewType());
		ViewHolderListing viewHolder = (ViewHolderListing) holder;
		// The item id tags both click targets; onClick returns early when a tag is null.
		viewHolder.shareNews.setTag(item.getItemId());
		viewHolder.itemWrapper.setTag(item.getItemId());
		viewHolder.heading.setText(Html.fromHtml(headingS));
		viewHolder.date.setText(dateString);
		// The thumbnail is a quarter of the screen wide and 60% of that high, so a 1080-pixel-wide
		// screen gives 270 by 162.
		int width = RDAppManager.getInstance().getScreenWidth()/4;
		viewHolder.imageView.getLayoutParams().width = width;
		Double imageHeight = new Double(width) * 0.60;
		int imageHeightInt = imageHeight.intValue();
		viewHolder.imageView.getLayoutParams().height = imageHeightInt ;
		
		
		// An external thumbnail URL is loaded directly and fitted inside the view. Otherwise an
		// image URL is built from the primary image id, but only when that id is valid.
		if (CommonUtils.isExternalURL(primaryImageUrl)) {
			// Thumbnail image from an external URL
			viewHolder.imageWrapper.setVisibility(View.VISIBLE);
			CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.imageView, primaryImageUrl);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}else{
			if (CommonUtils.isValidString(primaryImageId)) {
				String url = CommonUtils.getNewsImageURL(primaryImageId, 100,
						60);
				CommonUtils.setImageInView(MainActivity.getInstance(),
						viewHolder.imageView, url);
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
		}
		
	    
		viewHolder.shareNews.setOnClickListener(this);
		viewHolder.itemWrapper.setOnClickListener(this);
	
	}
	
	@Override
	public int getItemCount() {
		
		return mItems.size();
		
	}
	
	public class ViewHolderListing extends RecyclerView.ViewHolder  {
		private View itemWrapper;
		private final TextView heading;
		private final TextView date;
		private final ImageView imageView;
		private final ImageView shareNews;
		private final LinearLayout imageWrapper;
		

		ViewHolderListing(View v) {
			super(v);
			itemWrapper = (LinearLayout) v.findViewById(R.id.content_tab);
			heading = (TextView) v.findViewById(R.id.content_heading);
			date = (TextView) v.findViewById(R.id.news_time);
			imageWrapper = (LinearLayout) v.findViewById(R.id.content_image_wrapper);
			imageView = (ImageView) v.findViewById(R.id.content_image);
			shareNews = (ImageView) v.findViewById(R.id.share_news);			

		}
	}
 

	@Override
	public void onClick(View v) {

		// Tags are the item id Strings set in onBindViewHolder.
		String itemId = (String) v.getTag();
		Logger.debug(TAG, "Onclick : " + " ItemId == " + itemId);
		if (itemId == null) {
			return;
		}
		// The item is looked up before the switch. Only the share case uses it, and it skips
		// sharing when the model has no such item.
		RDItem newsItem = RDNewsModel.getModel().getItem(itemId);

		switch (v.getId()) {
		// Both wrapper ids open the same news details screen.
		case R.id.news_item_wrapper:
		case R.id.content_tab:
			RDAppNavigation.openNewsDetails(currentActivty, itemId,CommonConstants.NEWS_TYPE.NEWS);
			break;
		case R.id.share_news:
			if (newsItem != null) {
				CommonUtils.shareNewsOnOtherApps(currentActivty, newsItem);
			}
			break;
		default:
			break;
		}
	}
}
