/*
 * Shows one news or feed item, chosen by the "itemId" and "type" extras. onCreate looks the item
 * up in the news or feed model, then setupImages and setupContent fill the views from its stored
 * values and media list. For feed items, the item's state decides which action panel appears and
 * which buttons get this activity as click listener. onClick sends those taps to edit, delete,
 * reject, resubmit, share or view, and add-more-details. Added details come back through
 * onActivityResult with request code 100 and go to the server as a comment message, while view and
 * share wait for READ_NEWS_DETAILS_ITEM in onNotify.
 */
package com.dralevan.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDLinkedChecklistModel;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.NewsUtils;

import java.util.ArrayList;

public class FeedDetailActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

    private static final String TAG = "FeedDetailActivity";

    /**
     * Looked up only once onCreate has a valid itemId; setupContent writes into them.
     */
    private TextView heading, description, time;

    /**
     * Stays null when the extras are missing, when itemId is invalid or when the type is
     * ASSIGNMENT; setupImages, setupContent and openAddMoreLocation check it before use.
     */
    private RDItem currentItem;
    /**
     * Picks the model the item is read from, and whether setupContent builds the feed state panel.
     */
    private CommonConstants.NEWS_TYPE currentNewsType;
    private LinearLayout feedCommentsList;
    /**
     * Read by resubmitInput to check the checklist and to submit it.
     */
    private RDChecklistView checklistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_details);
        Bundle extras = getIntent().getExtras();

        // Registered before the extras are checked, so the button of the error dialog shown below
        // reaches onNotify, which then closes the screen.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);
        // With no extras, or no valid itemId, only the error dialog is shown; no views are bound
        // and no content is filled.
        if (extras == null) {
            CommonUtils.showValidationDialogue(
                    this,
                    getResources().getString(R.string.error_message_unable_to_open));
        } else {
            String itemId = extras.getString("itemId");
            if (!CommonUtils.isValidString(itemId)) {
                CommonUtils.showValidationDialogue(
                        this,
                        getResources().getString(R.string.error_message_unable_to_open));
            } else {
                String type = extras.getString("type");
                // The "type" extra must be the exact name of a NEWS_TYPE constant; Enum.valueOf
                // throws for any other string, including null.
                this.currentNewsType = CommonConstants.NEWS_TYPE.valueOf(type);
                Logger.debug(TAG, "Inside News Details : itemId = " + itemId + " : " + currentNewsType);
                if (currentNewsType == CommonConstants.NEWS_TYPE.NEWS) {
                    currentItem = RDNewsModel.getModel().getItem(itemId);
                } else if (currentNewsType == CommonConstants.NEWS_TYPE.FEED) {
                    currentItem = RDNewsFeedModel.getModel().getItem(itemId);
                } else if (currentNewsType == CommonConstants.NEWS_TYPE.ASSIGNMENT) {

                }
                ImageView back = (ImageView) findViewById(R.id.imageViewBack);
                back.setOnClickListener(this);
                findViewById(R.id.add_more_info).setOnClickListener(this);

                heading = (TextView) findViewById(R.id.news_heading);
                description = (TextView) findViewById(R.id.description);
                time = (TextView) findViewById(R.id.news_time);

                feedCommentsList = (LinearLayout) findViewById(R.id.feed_comments_list);
                checklistView = (RDChecklistView) findViewById(R.id.checklistView);

                // Both calls need the views found just above, so they must stay after the
                // findViewById lines.
                setupImages();
                setupContent();

                // Added only on the valid-item path; onDestroy removes every listener this screen
                // holds on the checklist model.
                RDLinkedChecklistModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
            }
        }
    }

    /**
     * More than one media item fills the horizontal strip with one thumbnail per item and hides
     * the single image. Null, empty or single-item lists show the single image view instead,
     * loaded from "primaryImageUrl" rather than from the list. For example, three items give three
     * thumbnails, while one item gives the single view with the primary image.
     */
    private void setupImages() {
        if (this.currentItem != null) {
            //Image Items
            LinearLayout singleImage = (LinearLayout) findViewById(R.id.media_single_image);
            LinearLayout multiImage = (LinearLayout) findViewById(R.id.media_multiple_view_layout);
            LinearLayout scrollViewWrapper = (LinearLayout) findViewById(R.id.media_multiple_view_wrapper);

            ImageView imageView = (ImageView) findViewById(R.id.news_details_single_image);

            // The cast assumes the stored "mediaItems" value is an ArrayList of GalleryItem.
            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) this.currentItem.getValueObject("mediaItems");
            Logger.info(TAG, "media items are ************" + items);
            if (items != null && items.size() > 1) {
                scrollViewWrapper.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    addImageInView(items, i, multiImage);
                }
            } else {
                scrollViewWrapper.setVisibility(View.GONE);
                singleImage.setVisibility(View.VISIBLE);
                // Writes the existing layout params in place: full screen width, and the height
                // shared by news images.
                imageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
                imageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
                imageView.setVisibility(View.VISIBLE);
                String url = currentItem.getValueString("primaryImageUrl");
                // Without a valid URL the view is still made visible but nothing is loaded into
                // it.
                if (CommonUtils.isValidString(url)) {
                    CommonUtils.setImageInView(this, imageView, url);
                }
            }
        }
    }

    /**
     * Called for both the item's own media and each comment's media; the list and index are
     * captured by the tap listener below.
     */
    private void addImageInView(ArrayList<GalleryItem> items, int index, LinearLayout mediaPreviewLayout) {

        // A tap hands the whole list to GalleryActivity and passes this item's index as
        // "position", so the gallery opens on the tapped item.
        ImageView imageView = new ImageView(this);
        GalleryItem item = items.get(index);
        Logger.debug(TAG, "addImageInView : " + item.getPath() + " : " + item.getThumbPath() + " : " + item.getType());
        String imageURL = null;
        // type 0 shows the item itself; types 1 and 2 show their thumbnail or a play icon
        switch (item.getType()) {
            case 0:
                Logger.debug(TAG, "Image Type:");
                imageURL = item.getPath();
                break;
            case 1:
            case 2:
                imageURL = item.getThumbPath();
                // A video-type item with no thumbnail gets the bundled play icon, and nothing is
                // loaded from a URL.
                if (imageURL == null) {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play_video));
                    CommonUtils.setSmallImageScrollDimensions(imageView);
                }
                break;
            default:
                // Any other type leaves imageURL null, so the view is added empty but still opens
                // the gallery on tap.
                break;
        }
        Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);
        if (imageURL != null) {
            // The size is set before the load starts, so every thumbnail in the strip gets the
            // same dimensions.
            CommonUtils.setSmallImageScrollDimensions(imageView);
            CommonUtils.setImageInView(this, imageView, imageURL);
        }

        Logger.debug(TAG, "addImageInView : Adding item to layout.");
        mediaPreviewLayout.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.open, "gallery");

                Logger.info(TAG, "image clicked for play");
                // The list reaches GalleryActivity through a static setter, not the intent, so it
                // must be set before startActivity.
                GalleryActivity.setItems(items);

                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "gallery-" + RDUserModel.getModel().getUserLocality());

                Intent intent = new Intent(FeedDetailActivity.this, GalleryActivity.class);
                intent.putExtra("position", index);
                startActivity(intent);
            }
        });
    }


    /**
     * Fills heading, description, source and time, and the inline comments; for FEED items it also
     * builds the state panel and the reviewer comment. Does nothing when currentItem is null.
     */
    public void setupContent() {
        if (currentItem != null) {
            if (CommonUtils.isValidString(this.currentItem.getValueString("heading"))) {
                heading.setText(currentItem.getValueString("heading"));
                heading.setVisibility(View.VISIBLE);
            } else {
                heading.setVisibility(View.GONE);
            }

            // "story" is preferred, and "description" is the fallback when story is not valid.
            String descriptionString = this.currentItem.getValueString("story");
            if (!CommonUtils.isValidString(descriptionString)) {
                descriptionString = this.currentItem.getValueString("description");
            }
            String location = this.currentItem.getValueString("location");
            if (CommonUtils.isValidString(descriptionString)) {
                NewsUtils.setNewsDescriptionString(descriptionString, location, description, this);
            }
            // Shown even when neither text is valid; the view then keeps whatever text it had from
            // the layout.
            description.setVisibility(View.VISIBLE);

            String source = this.currentItem.getValueString("source");
            String newsTime = this.currentItem.getValueString("date_news_local");
            // Source and local news time are combined by NewsUtils; an invalid result hides the
            // time view.
            String timeDisplay = NewsUtils.getNewsSourceDateString(source, newsTime);
            if (CommonUtils.isValidString(timeDisplay)) {
                time.setText(timeDisplay);
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // "comments" holds comma-separated comment ids. Each id's text is stored under
            // "comment_<id>" and its media ids under "mediaIds_<id>". For example, "a1,b2" gives
            // two rows reading comment_a1/mediaIds_a1, then comment_b2/mediaIds_b2.
            String comments = this.currentItem.getValueString("comments");
            Logger.debug(TAG, "Comment = " + comments);
            if (CommonUtils.isValidString(comments)) {
                String[] ids = comments.split(",");
                for (int i = 0; ids != null && i < ids.length; i++) {
                    String id = ids[i];
                    // Ids that fail isValidString, such as the empty middle entry of "a1,,b2", add
                    // no row.
                    if (CommonUtils.isValidString(id)) {
                        // With a null parent, any layout_ attributes on the root of the row layout
                        // are ignored, and the row is added to feedCommentsList below.
                        LinearLayout commentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.inflat_comment_item, null);
                        String comment = currentItem.getValueString("comment_" + id);
                        String mediaIds = currentItem.getValueString("mediaIds_" + id);
                        Logger.debug(TAG, "Comment = comment = " + comment + " : mediaIds = " + mediaIds);

                        if (CommonUtils.isValidString(comment)) {
                            TextView commentView = (TextView) commentItem.findViewById(R.id.feed_comment);
                            // The comment text is rendered as HTML.
                            commentView.setText(Html.fromHtml(comment));
                        }

                        if (CommonUtils.isValidString(mediaIds)) {
                            // Each valid media id becomes a type-0 GalleryItem. Its URL is built
                            // with the comments image type, and the id is also used as its file
                            // name.
                            String[] mediaIdsArr = mediaIds.split(",");
                            LinearLayout imageViewMain = (LinearLayout) commentItem.findViewById(R.id.feed_comment_images);
                            LinearLayout multiImage = (LinearLayout) commentItem.findViewById(R.id.media_multiple_view_layout);
                            LinearLayout layout = (LinearLayout) commentItem.findViewById(R.id.feed_comment_images);
                            imageViewMain.setVisibility(View.VISIBLE);
                            ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

                            Logger.info(TAG, "media items are ************" + items);
                            for (int j = 0; mediaIdsArr != null && j < mediaIdsArr.length; j++) {
                                String mediaUid = mediaIdsArr[j];
                                if (CommonUtils.isValidString(mediaUid)) {
                                    String url = CommonUtils.getImageUrl(mediaUid, false, CommonConstants.IMAGE_TYPE_COMMON_COMMENTS);
                                    GalleryItem gItem = new GalleryItem(mediaUid, url, 0);
                                    gItem.setFileName(mediaUid);
                                    items.add(gItem);
                                }
                            }
                            Logger.debug(TAG, "Image Items = " + items);
                            if (items != null) {
                                for (int k = 0; k < items.size(); k++) {
                                    // Thumbnails go into this row's own strip, and a tap opens the
                                    // gallery with only this comment's media.
                                    addImageInView(items, k, multiImage);
                                }
                            }
                        }
                        feedCommentsList.addView(commentItem);
                    }
                }
                // Made visible once, after all rows are added, and only when the comments string
                // was valid.
                feedCommentsList.setVisibility(View.VISIBLE);
            }

            // The state predicates are checked in this order and the first match wins. Pending
            // offers edit and delete. Reviewed shows the rejected frame, plus share for accepted
            // states. Submitted shows the reopened panel only for REOPENED. A state matching none
            // of them sets up no panel.
            if (currentNewsType == CommonConstants.NEWS_TYPE.FEED) {
                TextView feedStatusMessage = (TextView) findViewById(R.id.feed_status_message);
                String stateString = this.currentItem.getValueString("state");
                if (RDNewsFeedModel.isPending(stateString)) {
                    findViewById(R.id.framelayout_wrapper_pending).setVisibility(View.VISIBLE);
                    findViewById(R.id.framelayout_wrapper_rejected).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_wrapper_reopened).setVisibility(View.GONE);
                    feedStatusMessage.setText(Html.fromHtml(getResources().getString(R.string.feed_status_message_pending)));
                    findViewById(R.id.edit_story).setOnClickListener(this);
                    findViewById(R.id.delete_story).setOnClickListener(this);
                } else if (RDNewsFeedModel.isReviewed(stateString)) {
                    findViewById(R.id.framelayout_wrapper_pending).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_wrapper_rejected).setVisibility(View.VISIBLE);
                    findViewById(R.id.framelayout_wrapper_reopened).setVisibility(View.GONE);

                    if (RDNewsFeedModel.isAccepted(stateString)) {
                        feedStatusMessage.setVisibility(View.GONE);
                        // The share layout shows a URL made from the item's newsId and the current
                        // user's id, joined by a hyphen.
                        View shareLayout = findViewById(R.id.feed_share_layout);
                        shareLayout.setVisibility(View.VISIBLE);
                        shareLayout.findViewById(R.id.share_news).setOnClickListener(this);
                        shareLayout.findViewById(R.id.view_news).setOnClickListener(this);
                        ((TextView) shareLayout.findViewById(R.id.news_share_url)).setText("http://www.newsportal.example/news/" + currentItem.getValueString("newsId") + "-" + RDUserModel.getModel().getMyUserId());
                    } else if (RDNewsFeedModel.isRejected(stateString)) {
                        feedStatusMessage.setText(Html.fromHtml(getResources().getString(R.string.feed_status_message_rejected)));
                    }
                    // Wired for every reviewed state, accepted or rejected.
                    findViewById(R.id.delete_feeds_rejected).setOnClickListener(this);
                } else if (RDNewsFeedModel.isSubmitted(stateString)) {
                    // Among submitted states, only the exact REOPENED name gets the resubmit and
                    // reject buttons; the others show only the submitted message.
                    if (stateString.equals(RDNewsFeedModel.FEED_STATE.REOPENED.name())) {
                        findViewById(R.id.framelayout_wrapper_pending).setVisibility(View.GONE);
                        findViewById(R.id.framelayout_wrapper_rejected).setVisibility(View.GONE);
                        findViewById(R.id.framelayout_wrapper_reopened).setVisibility(View.VISIBLE);
                        findViewById(R.id.reopen_resubmit).setOnClickListener(this);
                        findViewById(R.id.reopen_reject).setOnClickListener(this);
                        feedStatusMessage.setText(Html.fromHtml(getResources().getString(R.string.feed_status_message_reopened)));
                    } else {
                        feedStatusMessage.setText(Html.fromHtml(getResources().getString(R.string.feed_status_message_submitted)));
                    }
                }

                // Shown for any feed state, with a bold label in front of the comment.
                String reviewComment = this.currentItem.getValueString("review_comment");
                Logger.debug(TAG, "reviewComment = " + reviewComment);
                TextView commentMessage = (TextView) findViewById(R.id.feed_comment);
                if (CommonUtils.isValidString(reviewComment)) {
                    Logger.info(TAG, "Reviewer comment found *********************" + reviewComment);
                    commentMessage.setText(Html.fromHtml("<b>Reviewer Comment:</b> " + reviewComment));
                    findViewById(R.id.feed_comment_wrapper).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.feed_comment_wrapper).setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * One handler serves every button wired in onCreate and setupContent. Panel buttons are wired
     * only for the matching feed state, so each case fires only when its panel was set up.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack: {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;
            }
            case R.id.view_news: {
                Logger.info(TAG, "View News Clicked");
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "view-news-" + RDUserModel.getModel().getUserLocality());
                openNewsDetailPage(false);
                break;
            }
            case R.id.share_news: {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "share-news-" + RDUserModel.getModel().getUserLocality());
                openNewsDetailPage(true);
                break;
            }
            // No break: the empty case falls through, so delete_story and delete_feeds_rejected
            // both run deleteFeed.
            case R.id.delete_story: {
            }
            case R.id.delete_feeds_rejected: {
                deleteFeed();
                break;
            }
            case R.id.edit_story: {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "complete-" + RDUserModel.getModel().getUserLocality());
                RDAppNavigation.openEditStory(this, this.currentItem);
                break;
            }
            case R.id.add_more_info: {
                openAddMoreLocation();
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.createFeed, AnalyticsTrackerUtils.Action.clicked, "add-more-" + RDUserModel.getModel().getUserLocality());
                break;
            }
            case R.id.reopen_reject: {
                rejectFeed();
                break;
            }
            case R.id.reopen_resubmit: {
                resubmitInput();
                break;
            }
            default: {

            }
        }
    }

    /**
     * Request code 100 is the value onActivityResult matches to read the uploaded details back.
     * The comment upload type is passed as a string extra.
     */
    private void openAddMoreLocation() {
        if (this.currentItem != null) {
            Intent intent = new Intent(this, SelectDataActivity.class);
            intent.putExtra("newsId", this.currentItem.getItemId());
            intent.putExtra("page_heading", "Add More Details");
            intent.putExtra("uploadType", "" + CommonConstants.IMAGE_TYPE_COMMON_COMMENTS);
            Logger.info(TAG, "Starting activity for result");
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
        }
    }

    /**
     * share is kept in the news model's shareNewsOnView flag, which showReadNews reads and resets.
     */
    public void openNewsDetailPage(boolean share) {
        if (share) {
            RDNewsModel.getModel().shareNewsOnView = true;
        }
        // currentItem is used here without a null check. This is only reached from the share
        // layout's buttons, which setupContent wires only after it has checked that currentItem is
        // non-null. Only the screen that asks listens, until showReadNews has run.
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.READ_NEWS_DETAILS_ITEM, this);
        // The listener is added before the id is set, so onNotify is already registered whenever
        // the model answers. The long toast covers the wait.
        RDNewsModel.setReadNewsId(this.currentItem.getValueString("newsId"));
        Toast.makeText(this, getResources().getString(R.string.loading_news), Toast.LENGTH_LONG).show();
    }

    /**
     * The checklist must pass cansubmit before the confirm dialog opens. After Submit, the screen
     * closes only when submitAllChecklist(false) returns true; otherwise it stays open.
     */
    private void resubmitInput() {
        if (!this.checklistView.cansubmit()) {
            CommonUtils.showValidationDialogue(this, getResources().getString(R.string.message_checklist_incomplete));
        } else {
            CommonUtils.showConfirmDialogue(this, getResources().getString(R.string.confirm_resubmit_feed), "Submit", "Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (FeedDetailActivity.this.checklistView.submitAllChecklist(false)) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * On Reject, a feed-state update to DELETED for this feed id is sent to the server. Nothing
     * changes locally and the screen stays open.
     */
    private void rejectFeed() {
        CommonUtils.showConfirmDialogue(this, getResources().getString(R.string.confirm_reject_feed), "Reject", "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsFeedState");
                rdm.setRDMProperty("feedId", FeedDetailActivity.this.currentItem.getItemId());
                rdm.setRDMProperty("state", RDNewsFeedModel.FEED_STATE.DELETED.name());
                RDConnectionManager.getInstance().sendRDM(rdm);
            }
        });
    }

    /**
     * On Delete, the feed is removed through the feed model and the my-feeds page is opened. Both
     * delete buttons end up here.
     */
    private void deleteFeed() {
        CommonUtils.showConfirmDialogue(this, getResources().getString(R.string.confirm_delete_feed), "Delete", "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.feedDetails, AnalyticsTrackerUtils.Action.clicked, "delete-" + RDUserModel.getModel().getUserLocality());
                RDNewsFeedModel.getModel().deleteNewsFeed(FeedDetailActivity.this.currentItem.getItemId());
                RDAppNavigation.openMyFeedsPage(FeedDetailActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class detaches this screen from the connection manager and the news models;
        // the checklist model is detached here.
        RDLinkedChecklistModel.getModel().removeAllObjectListeners(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Inside ----------------------------- resultCode = " + resultCode + " : requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Logger.info(TAG, "myComments activity on result");
                String tempId = data.getStringExtra("uploadId");
                String message = data.getStringExtra("message");

                // Falls back to an empty news id when there is no current item.
                String itemId = (this.currentItem != null) ? this.currentItem.getItemId() : "";
                Logger.info(TAG, "News ID passed for add comment is:" + itemId + " : tempId = " + tempId);
                // Sends the returned upload id and message as a comment on this item, then records
                // the submission with the item id in its label.
                RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#addNewsFeedComment");
                rdm.setRDMProperty("newsId", itemId);
                rdm.setRDMProperty("uploadId", tempId);
                rdm.setRDMProperty("comment", message);
                RDConnectionManager.getInstance().sendRDM(rdm);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.comment, AnalyticsTrackerUtils.Action.submit, "add-more-" + itemId);
            }
        }
    }

    /**
     * Handles three events. Dialog clicks can close the screen, READ_NEWS_DETAILS_ITEM finishes a
     * view or share, and MODEL_CHANGE does nothing here.
     */
    @Override
    public void onNotify(EventData data) {
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1)) {
            // Only this screen's own error dialog closes it.
            String dialogText = (String) data.getProps("description");
            if (getResources().getString(R.string.error_message_unable_to_open).equals(dialogText)) {
                finish();
            }
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)) {

        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.READ_NEWS_DETAILS_ITEM)) {
            // Moved to the UI thread because showReadNews starts an activity or a share;
            // runOnUiThread runs it at once when already on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReadNews();
                }
            });
        }
    }

    /**
     * The published news that openNewsDetailPage asked for is in the news model: shared, or shown
     * by the news details screen, which then clears the read news.
     */
    private void showReadNews() {
        // Removed first, so a repeated READ_NEWS_DETAILS_ITEM cannot share or open the news a
        // second time.
        RDNewsModel.getModel().removeListener(CommonConstants.ALL_EVENTS.READ_NEWS_DETAILS_ITEM, this);
        RDItem news = RDNewsModel.getModel().getReadNewsItem();
        // Sharing resets the flag, the read item and the read id before handing the news to other
        // apps, so a later view starts clean. Viewing leaves them in place for the news details
        // screen.
        if (RDNewsModel.getModel().shareNewsOnView) {
            RDNewsModel.getModel().shareNewsOnView = false;
            RDNewsModel.getModel().setReadNewsItem(null);
            RDNewsModel.setReadNewsId("");
            CommonUtils.shareNewsOnOtherApps(this, news);
        } else {
            RDAppNavigation.openNewsDetails(this, news.getItemId(), CommonConstants.NEWS_TYPE.NEWS);
        }
    }

}
