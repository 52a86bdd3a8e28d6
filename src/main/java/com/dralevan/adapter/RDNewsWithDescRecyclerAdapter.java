/*
 * Binds news items into full-width rows that show a heading, a display time, an optional
 * description, an optional source line, an image and a share button. updateData refills the list
 * given to the constructor and redraws. onBindViewHolder reads each field from the RDItem by
 * string key and stores the item id as the tag of both the share button and the row wrapper. The
 * adapter is the click listener for both views, so onClick reads that tag back, looks the item up
 * in RDNewsModel, and either shares it with an analytics event or opens its details screen.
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
import com.dralevan.utils.NewsUtils;

import java.util.List;

/**
 * Adapter for News Recycler List View
 */
public class RDNewsWithDescRecyclerAdapter extends RDRecyclerAdapter {
    /**
     * Log tag used by the debug lines in binding and clicks.
     */
    private static final String TAG = "RDNewsRecyclerAdapter";
    /**
     * The list received from the constructor, kept by reference; updateData changes its contents
     * in place, so the caller's list changes too.
     */
    private List<RDItem> mItems;
    /**
     * Used for description formatting, image loading, opening source links, sharing and
     * navigation.
     */
    private Activity activity;

    public RDNewsWithDescRecyclerAdapter(List<RDItem> items, Activity _activity) {
        mItems = items;
        activity = _activity;
    }

    /**
     * The identity check matters: if the caller passes this same list, clearing it first would
     * empty the very list about to be copied, so that case only redraws. Otherwise the new
     * contents are copied into mItems and the whole list is redrawn.
     */
    @Override
    public void updateData(List<RDItem> items) {
        if (mItems != items) {
            mItems.clear();
            mItems.addAll(items);
            this.notifyDataSetChanged();
        } else {
            mItems = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Every row uses the same layout and holder; viewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_item_with_desc, viewGroup, false);
        return new LocalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fields are read by string key, so these keys must match those the items were built with.
        RDItem item = mItems.get(position);

        LocalViewHolder viewHolder = (LocalViewHolder) holder;
        String headingS = item.getValueString("heading");

        String description = item.getValueString("description");
        String source = item.getValueString("source");
        String newsUrl = item.getValueString("url");

        String primaryImageId = item.getValueString("primaryImageId");
        String primaryImageUrl = item.getValueString("primaryImageUrl");
        Logger.debug(TAG, "========================= primaryImageId = " + primaryImageId + " --- " + CommonUtils.getNewsImageURL(primaryImageId));

        // onClick reads this id back with getTag, so it is set on every bind; a recycled holder
        // may now show a different item.
        viewHolder.shareNews.setTag(item.getItemId());
        viewHolder.newsItemWrapper.setTag(item.getItemId());

        // The image spans the screen width, with its height taken from getNewsImageHeight; the
        // existing layout params object is changed in place.
        viewHolder.newsImage.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
        viewHolder.newsImage.getLayoutParams().height = CommonUtils.getNewsImageHeight();

        // The heading and time go through Html.fromHtml, so markup in them is rendered rather than
        // shown as text.
        viewHolder.heading.setText(Html.fromHtml(headingS));
        viewHolder.newsTime.setText(Html.fromHtml(DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"))));

        // Visibility is set on both branches because holders are recycled: a row without a
        // description must hide a wrapper that an earlier row made visible.
        if(CommonUtils.isValidString(description)){
            viewHolder.descWrapper.setVisibility(View.VISIBLE);
            NewsUtils.setNewsDescriptionString(description,null, viewHolder.desc, activity);
        }else{
            viewHolder.descWrapper.setVisibility(View.GONE);
        }

        if(CommonUtils.isValidString(source)){
            viewHolder.sourceWrapper.setVisibility(View.VISIBLE);
            // The source is shown with a prefix; for example, the source "Daily" is shown as "By:
            // Daily".
            viewHolder.source.setText("By: "+source);
            // The source line gets a click listener only when newsUrl passes isExternalURL; a reused
            // holder drops the listener of its earlier row otherwise.
            if(CommonUtils.isExternalURL(newsUrl)){
                // The listener captures this bind's newsUrl, so each bind replaces the URL left by
                // the row shown before.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.openURL(activity, newsUrl);
                    }
                };
                viewHolder.source.setOnClickListener(onClickListener);
            }else{
                viewHolder.source.setOnClickListener(null);
            }
        }else{
            viewHolder.sourceWrapper.setVisibility(View.GONE);
        }

        if(CommonUtils.isValidString(description)){
            viewHolder.descWrapper.setVisibility(View.VISIBLE);
            NewsUtils.setNewsDescriptionString(description,null, viewHolder.desc, activity);
        }else{
            viewHolder.descWrapper.setVisibility(View.GONE);
        }

        // An external primaryImageUrl takes precedence; only without one is primaryImageId turned
        // into a URL through getNewsImageURL, and with neither the image wrapper is hidden.
        // FIT_CENTER is applied only in the first branch.
        if (CommonUtils.isExternalURL(primaryImageUrl)) {
            CommonUtils.setImageInView(activity, viewHolder.newsImage, primaryImageUrl);
            viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
            viewHolder.newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (CommonUtils.isValidString(primaryImageId)) {
            String url = CommonUtils.getNewsImageURL(primaryImageId);
            CommonUtils.setImageInView(activity, viewHolder.newsImage, url);
            viewHolder.newsImageWrapper.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newsImageWrapper.setVisibility(View.GONE);
        }

        // Registered on every bind; onClick tells the two views apart by their id.
        viewHolder.shareNews.setOnClickListener(this);
        viewHolder.newsItemWrapper.setOnClickListener(this);
    }

    /**
     * The count follows the current size of mItems, so it reflects updateData at once.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Views with no tag do nothing, and a view whose id matches neither case falls through the
     * switch untouched.
     */
    @Override
    public void onClick(View v) {

        final String itemId = (String) v.getTag();
        Logger.debug(TAG, "Onclick : ItemId == " + itemId);

        if(itemId != null) {
            // The item comes from the shared RDNewsModel, not mItems, so sharing is skipped
            // without notice when the model lacks it; opening details needs only the id.
            RDItem newsItem = RDNewsModel.getModel().getItem(itemId);
            switch (v.getId()) {
                case R.id.share_news:
                    // The analytics label is "share-", then the user's locality, then "-" and the
                    // item id.
                    if (newsItem != null) {
                        //CHECKSTYLE:OFF
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "share-" + RDUserModel.getModel().getUserLocality() + "-" + newsItem.getItemId());
                        //CHECKSTYLE:ON
                        CommonUtils.shareNewsOnOtherApps(this.activity, newsItem);
                    }
                    break;
                case R.id.news_item_wrapper:
                    RDAppNavigation.openNewsDetails(this.activity, itemId, CommonConstants.NEWS_TYPE.NEWS);
                    break;
            }
        }

    }

    /**
     * Holds the views of one inflated row, looked up once so that each bind avoids findViewById.
     */
    public class LocalViewHolder extends RecyclerView.ViewHolder {
        private final TextView heading;
        private final ImageView newsImage;
        private final TextView newsTime;
        private final ImageView shareNews;
        private final FrameLayout newsImageWrapper;
        private final LinearLayout newsItemWrapper;
        private final LinearLayout descWrapper;
        private final TextView desc;
        private final LinearLayout sourceWrapper;
        private final TextView source;

        /**
         * Each id must exist in inflat_news_item_with_desc with the type cast to here; a different
         * view type throws ClassCastException when the holder is created.
         */
        LocalViewHolder(View v) {
            super(v);
            heading = (TextView) v.findViewById(R.id.news_heading);
            newsImage = (ImageView) v.findViewById(R.id.news_image);
            newsTime = (TextView) v.findViewById(R.id.news_time);
            shareNews = (ImageView) v.findViewById(R.id.share_news);
            newsImageWrapper = (FrameLayout) v.findViewById(R.id.news_image_wrapper);
            newsItemWrapper = (LinearLayout) v.findViewById(R.id.news_item_wrapper);
            descWrapper = (LinearLayout) v.findViewById(R.id.news_desc_wrapper);
            desc = (TextView) v.findViewById(R.id.news_desc);
            sourceWrapper = (LinearLayout) v.findViewById(R.id.news_source_wrapper);
            source = (TextView) v.findViewById(R.id.news_source);
        }
    }
}
