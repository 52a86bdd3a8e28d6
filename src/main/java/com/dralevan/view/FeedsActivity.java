/*
 * Builds the reporter's stories from RDNewsFeedModel into three tabs. Each tab label shows its
 * count, the chosen tab is highlighted, and that tab's items become tappable rows. The current tab
 * is the only state the screen keeps. Tab taps change it and call showFeeds, and model events call
 * showFeeds on the UI thread, so each redraw reads the model afresh. On creation the screen asks
 * the model to fetch the stories and shows what the model holds already in the meantime.
 */
package com.dralevan.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsFeedModel;

import java.util.ArrayList;

/**
 * The reporter's stories in three tabs (pending, submitted, reviewed), opening on the "tab" extra.
 * A row opens the story's details. Tabs and rows are redrawn whenever the model reports a change
 * of its lists.
 */
public class FeedsActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

    private static final String TAG = "FeedsActivity";

    private CommonConstants.TAB_FEEDS currentTab;
    private TextView pendingTab, submittedTab, reviewedTab, emptyMessage;
    private LinearLayout feedsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        pendingTab = (TextView) findViewById(R.id.feeds_tab_pending);
        submittedTab = (TextView) findViewById(R.id.feeds_tab_submitted);
        reviewedTab = (TextView) findViewById(R.id.feeds_tab_reviewed);
        emptyMessage = (TextView) findViewById(R.id.feeds_empty);
        feedsList = (LinearLayout) findViewById(R.id.feeds_list);
        pendingTab.setOnClickListener(this);
        submittedTab.setOnClickListener(this);
        reviewedTab.setOnClickListener(this);

        // The extra must be the name of a TAB_FEEDS constant, such as "PENDING", or valueOf
        // throws.
        currentTab = CommonConstants.TAB_FEEDS.valueOf(getIntent().getStringExtra("tab"));
        Logger.debug(TAG, "Inside Feeds : tab = " + currentTab);

        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        // Registered for count changes and for model clears; either one leads to a full redraw in
        // onNotify.
        model.addListener(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, this);
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
        // The server's answer arrives as model events.
        model.getMyFeeds();
        // Draws at once from what the model already holds; the fetch's answer redraws the screen
        // later.
        showFeeds();
    }

    private void showFeeds() {
        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        // Each label is a format string filled with its list's count, e.g. a pending count of 3
        // goes into reporter_feeds_tab_pending.
        pendingTab.setText(getString(R.string.reporter_feeds_tab_pending, model.getPendingFeedsCount()));
        submittedTab.setText(getString(R.string.reporter_feeds_tab_submitted, model.getSubmittedFeedsCount()));
        reviewedTab.setText(getString(R.string.reporter_feeds_tab_reviewed, model.getReviewedFeedsCount()));
        markTab(pendingTab, currentTab == CommonConstants.TAB_FEEDS.PENDING);
        markTab(submittedTab, currentTab == CommonConstants.TAB_FEEDS.SUBMITTED);
        markTab(reviewedTab, currentTab == CommonConstants.TAB_FEEDS.REVIEWED);

        // Any tab other than SUBMITTED or REVIEWED falls back to the pending list.
        ArrayList<RDItem> items;
        if (currentTab == CommonConstants.TAB_FEEDS.SUBMITTED) {
            items = model.getSubmittedViews();
        } else if (currentTab == CommonConstants.TAB_FEEDS.REVIEWED) {
            items = model.getReViewedViews();
        } else {
            items = model.getPendingViews();
        }
        // All rows are removed and rebuilt on each call, so repeated events never duplicate rows.
        feedsList.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // A final copy, so that each row's click listener opens that row's item and not the
            // loop's last one.
            final RDItem item = items.get(i);
            // Inflated with the list as parent for its layout parameters but not attached; addView
            // below attaches it.
            View row = getLayoutInflater().inflate(R.layout.inflat_feed_item, feedsList, false);
            ((TextView) row.findViewById(R.id.feed_item_heading)).setText(item.getValueString("heading"));
            ((TextView) row.findViewById(R.id.feed_item_time)).setText(item.getValueString("date_news_local"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RDAppNavigation.openFeedDetails(FeedsActivity.this, item.getItemId(), CommonConstants.NEWS_TYPE.FEED);
                }
            });
            feedsList.addView(row);
        }
        // The empty message shows only when the chosen tab has no items.
        emptyMessage.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void markTab(TextView tab, boolean selected) {
        // The selected tab gets a blue background with white text; the others get grey with dark
        // text.
        tab.setBackgroundColor(selected ? Color.parseColor("#1565C0") : Color.parseColor("#E0E0E0"));
        tab.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves the tab as it is but still redraws.
        switch (v.getId()) {
            case R.id.feeds_tab_pending:
                currentTab = CommonConstants.TAB_FEEDS.PENDING;
                break;
            case R.id.feeds_tab_submitted:
                currentTab = CommonConstants.TAB_FEEDS.SUBMITTED;
                break;
            case R.id.feeds_tab_reviewed:
                currentTab = CommonConstants.TAB_FEEDS.REVIEWED;
                break;
        }
        showFeeds();
    }

    /**
     * The model sends FEED_COUNT_CHANGED after every add, update, removal and reload of its lists,
     * possibly off the main thread.
     */
    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        // Views may only be touched on the UI thread, so the redraw is posted there; the event's
        // name and model are used only for logging.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFeeds();
            }
        });
    }
}
