/*
 * Binds related news items into compact rows with a heading, a date, a thumbnail a quarter of the
 * screen wide, and a share button. Each row's wrapper and share button carry the item id as a tag.
 * The adapter is their listener and uses that tag in onClick to share the item or open its
 * details. getItemViewType returns the position, so every position is its own view type and
 * RecyclerView reuses a holder only for that same position. Thumbnails load through
 * MainActivity.getInstance(), while clicks use the activity passed in.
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

/**
 * Adapter for News Listing
 */
public class RDRelatedNewsAdapter extends RDRecyclerAdapter {
    private static final String TAG = "RDNewsListingRecyclerAdapter";
    /**
     * The caller's list, kept by reference and refilled in place by updateData.
     */
    private List<RDItem> mItems;
    private Activity activity;

    public RDRelatedNewsAdapter(List<RDItem> items, Activity _activity) {
        mItems = items;
        activity = _activity;
    }

    @Override
    public void updateData(List<RDItem> items) {
        // Copies only when a different list arrives; clearing the same list first would leave it
        // empty, so that case just redraws.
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
     * Using the position as the view type gives each row its own recycling pool;
     * onCreateViewHolder ignores the value and inflates the same layout each time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflat_news_first_highlight_listing, viewGroup, false);
        return new ViewHolderListing(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RDItem item = mItems.get(position);
        Logger.debug(TAG, "KESTREL  ::: onBindViewHolder item ::: " + position + " Item  = " + item);
        String headingS = item.getValueString("heading");
        String dateString = DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"));
        String primaryImageId = item.getValueString("primaryImageId");
        String primaryImageUrl = item.getValueString("primaryImageUrl");
        Logger.debug(TAG, "========================= primaryImageId = " + primaryImageId +" --- "+CommonUtils.getNewsImageURL(primaryImageId)+" : "+holder.getItemViewType());

        ViewHolderListing viewHolder = (ViewHolderListing) holder;
        // These ids are read back in onClick, so they are set on every bind.
        viewHolder.shareNews.setTag(item.getItemId());
        viewHolder.itemWrapper.setTag(item.getItemId());
        viewHolder.heading.setText(Html.fromHtml(headingS));
        viewHolder.date.setText(dateString);

        // The thumbnail is a quarter of the screen wide and 0.6 of that high, truncated: a 1080 px
        // screen gives 270 by 162, and 1082 px also gives 270 wide because the division is
        // integer.
        int width = RDAppManager.getInstance().getScreenWidth()/4;
        viewHolder.imageView.getLayoutParams().width = width;
        Double imageHeight = new Double(width)*0.6;
        int imageHeightInt = imageHeight.intValue();
        viewHolder.imageView.getLayoutParams().height = imageHeightInt;

        // An external URL takes precedence over a URL built from the id; with neither, no
        // visibility is changed.
        if (CommonUtils.isExternalURL(primaryImageUrl)) {
            viewHolder.imageWrapper.setVisibility(View.VISIBLE);
            CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.imageView, primaryImageUrl);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (CommonUtils.isValidString(primaryImageId)) {
            String url = CommonUtils.getNewsImageURL(primaryImageId);
            CommonUtils.setImageInView(MainActivity.getInstance(), viewHolder.imageView, url);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        // Registered on every bind; onClick tells the views apart by their id.
        viewHolder.shareNews.setOnClickListener(this);
        viewHolder.itemWrapper.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClick(View v) {

        final String itemId = (String) v.getTag();
        Logger.debug(TAG, "Onclick : ItemId == " + itemId);

        if(itemId != null) {
            // Looked up in the shared RDNewsModel, so sharing is skipped without notice when the
            // item is absent; opening details needs only the id.
            RDItem newsItem = RDNewsModel.getModel().getItem(itemId);
            switch (v.getId()) {
                case R.id.share_news:
                    if (newsItem != null) {
                        //CHECKSTYLE:OFF
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "share-" + RDUserModel.getModel().getUserLocality() + "-" + newsItem.getItemId());
                        //CHECKSTYLE:ON
                        CommonUtils.shareNewsOnOtherApps(this.activity, newsItem);
                    }
                    break;
                case R.id.news_item_wrapper:
                // Either wrapper id opens the details screen as a NEWS item; content_tab is the id
                // of this holder's row wrapper.
                case R.id.content_tab:
                    RDAppNavigation.openNewsDetails(this.activity, itemId, CommonConstants.NEWS_TYPE.NEWS);
                    break;
            }
        }


    }

    public class ViewHolderListing extends RecyclerView.ViewHolder {
        private View itemWrapper;


        private final TextView heading;
        private final TextView date;
        private final LinearLayout imageWrapper;
        private final ImageView imageView;
        private final ImageView shareNews;

        ViewHolderListing(View v) {
            super(v);
            // Stored as a View but cast to LinearLayout, so the layout's content_tab must be a
            // LinearLayout or creating the holder throws ClassCastException.
            itemWrapper = (LinearLayout) v.findViewById(R.id.content_tab);
            heading = (TextView) v.findViewById(R.id.content_heading);
            date = (TextView) v.findViewById(R.id.news_time);
            imageWrapper = (LinearLayout) v.findViewById(R.id.content_image_wrapper);
            imageView = (ImageView) v.findViewById(R.id.content_image);
            shareNews = (ImageView) v.findViewById(R.id.share_news);
        }
    }
}
