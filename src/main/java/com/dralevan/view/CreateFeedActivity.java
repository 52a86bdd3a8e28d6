/*
 * Fills two text fields from an existing story, or starts from the model's temporary new item. It
 * wires the file selector to that same item's id. On save or submit it copies the fields into the
 * item, hands the item to RDNewsFeedModel and closes. Because one RDItem serves both the uploads
 * and the send, the files and the text end up on the same story. The selector's listeners are
 * dropped from RDConnectionManager when the screen is destroyed.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.file.FileUtil;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;

import java.util.HashMap;

/**
 * Creates a story, or edits the one named by the "itemId" and "type" (FEED) extras. Files picked
 * in the selector are uploaded with the story's id, and save or submit sends the story.
 */
public class CreateFeedActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "CreateFeedActivity";

    private EditText heading, story;
    /**
     * The story being edited or created; it is never null after onCreate, and sendFeed writes into
     * it.
     */
    private RDItem currentItem;
    private RDFileSelectorView fileSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feed);
        heading = (EditText) findViewById(R.id.create_feed_heading);
        story = (EditText) findViewById(R.id.create_feed_story);

        String itemId = getIntent().getStringExtra("itemId");
        // The item is looked up only for a FEED-typed extra; any other type, or an id the model
        // does not hold, falls through to a new story below.
        if (CommonUtils.isValidString(itemId) && CommonConstants.NEWS_TYPE.FEED.name().equals(getIntent().getStringExtra("type"))) {
            currentItem = RDNewsFeedModel.getModel().getItem(itemId);
        }
        // A new story leaves both fields empty; an existing one shows its saved heading and story.
        if (currentItem == null) {
            currentItem = RDNewsFeedModel.getModel().getTempCreateFeedItem();
        } else {
            heading.setText(currentItem.getValueString("heading"));
            story.setText(currentItem.getValueString("story"));
        }
        Logger.debug(TAG, "Inside CreateFeed : itemId = " + currentItem.getItemId());

        // Every upload carries the story's id, so the server can attach the file to it.
        HashMap<String, String> uploadParams = new HashMap<String, String>();
        uploadParams.put("feedId", currentItem.getItemId());
        fileSelector = (RDFileSelectorView) findViewById(R.id.create_feed_file_selector);
        fileSelector.init(this, uploadParams, null);

        findViewById(R.id.create_feed_save).setOnClickListener(this);
        findViewById(R.id.create_feed_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_feed_save:
                sendFeed(false);
                break;
            case R.id.create_feed_submit:
                sendFeed(true);
                break;
        }
    }

    private void sendFeed(boolean isSubmit) {
        // The analytics label joins the button and the user's locality, e.g. "submit-" or "save-"
        // followed by the locality string.
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.createFeed, AnalyticsTrackerUtils.Action.submit, (isSubmit ? "submit-" : "save-") + RDUserModel.getModel().getUserLocality());
        // The fields' current text overwrites the item's heading and story before the model sends
        // it; isSubmit is what tells a submit from a save.
        currentItem.addValue("heading", heading.getText().toString());
        currentItem.addValue("story", story.getText().toString());
        RDNewsFeedModel.getModel().createNewsFeed(currentItem, isSubmit);
        // The screen closes right after handing off the item, without waiting for the server.
        finish();
    }

    /**
     * The selector registers itself for the file events on its taps; it goes with this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RDConnectionManager.getInstance().removeAllListenersForObject(fileSelector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to FileUtil together with this activity, whatever its request code.
        FileUtil.onSelectFileActivityResult(this, requestCode, resultCode, data);
    }
}
