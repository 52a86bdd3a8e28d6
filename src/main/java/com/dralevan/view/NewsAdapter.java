/*
 * Binds news items to list rows, each with an HTML heading, a formatted date, an optional
 * full-width image and a share button. A lone item whose id is "-1" is drawn as a no-data row
 * instead. The items field is the same list handed to ArrayAdapter, so updateData refills it in
 * place and notifies the adapter, and share taps find their item again through the item id stored
 * as the button's tag and looked up in RDNewsModel.
 */
package com.dralevan.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.DateTimeUtil;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<RDItem> implements View.OnClickListener {
    private static final String TAG = "PaymentAdapter";
    Context context;
    /**
     * Same list object the superclass holds, so in-place changes here are what the adapter counts
     * and displays.
     */
    ArrayList<RDItem> items = null;

    int layoutResourceId;

    public NewsAdapter(Context context, int layoutResourceId, ArrayList<RDItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    public NewsAdapter(Context context, ArrayList<RDItem> items) {
        // A layout id of 0 is passed because getView inflates its own layouts.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    /**
     * A different list is copied into the held list so ArrayAdapter keeps its reference, e.g.
     * passing an empty list clears every row; passing the held list itself only triggers a
     * refresh.
     */
    public void updateData(ArrayList<RDItem> items) {

        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
            NewsAdapter.this.notifyDataSetChanged();
        } else {
            this.items = items;
            NewsAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RDItem item = items.get(position);

        String tag = null;

        // A recycled row tagged "-1" is not reused for data.
        if (convertView != null) {
            tag = (String) convertView.getTag();
        }
        // A new row is inflated when none is recycled or when the item or recycled row is marked
        // "-1"; a "-1" item alone in the list returns the no-data layout, e.g. a list of just that
        // item shows the empty state, while "-1" among other items gets a normal news row.
        if (convertView == null || "-1".equals(item.getItemId()) || "-1".equals(tag)) {
            if ("-1".equals(item.getItemId()) && items.size() == 1) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_no_data, parent, false);
                return convertView;
            }
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_news_item, parent, false);
        }

        if (item != null) {
            TextView heading = (TextView) convertView.findViewById(R.id.news_heading);
            // A recycled no-data row has no heading view, so a news row is inflated in its place.
            if (heading == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_news_item, parent, false);
                heading = (TextView) convertView.findViewById(R.id.news_heading);
            }
            ImageView newsImage = (ImageView) convertView.findViewById(R.id.news_image);
            TextView newsTime = (TextView) convertView.findViewById(R.id.news_time);
            ImageView shareNews = (ImageView) convertView.findViewById(R.id.share_news);
            // The item id on the share button is how onClick finds the item to share.
            shareNews.setTag(item.getItemId());
            FrameLayout newsImageWrapper = (FrameLayout) convertView.findViewById(R.id.news_image_wrapper);
            // Images span the screen width at a fixed height from CommonUtils, set before the
            // image loads.
            newsImage.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
            newsImage.getLayoutParams().height = CommonUtils.getNewsImageHeight();
            String headingS = item.getValueString("heading");
            heading.setText(Html.fromHtml(headingS));
            newsTime.setText(Html.fromHtml(DateTimeUtil.getDisplayDateTimeFromString(item.getValueString("date_news"))));

            String primaryImageId = item.getValueString("primaryImageId");
            // Rows without a primary image id hide the whole image wrapper, so a recycled row
            // shows no previous image.
            if (CommonUtils.isValidString(primaryImageId)) {
                String url = CommonUtils.getNewsImageURL(primaryImageId);
                CommonUtils.setImageInView(MainActivity.getInstance(), newsImage, url);
                newsImageWrapper.setVisibility(View.VISIBLE);
            } else {
                newsImageWrapper.setVisibility(View.GONE);
            }

            shareNews.setOnClickListener(this);
        }
        return convertView;

    }

    @Override
    public void onClick(View v) {
        // The tag set in getView gives the item id; a view without a tag is ignored, and sharing
        // only happens when RDNewsModel still holds that item.
        String itemId = (String) v.getTag();
        Logger.debug(TAG, "Onclick : ItemId == " + itemId);
        if (itemId != null) {
            RDItem newsItem = RDNewsModel.getModel().getItem(itemId);
            switch (v.getId()) {
                case R.id.share_news:
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "share-" + RDUserModel.getModel().getUserLocality()+"-"+itemId);

                    if (newsItem != null) {
                        CommonUtils.shareNewsOnOtherApps(MainActivity.getInstance(), newsItem);
                    }
                    break;
            }
        }

    }
}
