/*
 * Shows one news item in full and lets the user share it, bookmark it, play its video or open its
 * gallery. onCreate first looks the item up by id in the news model, then in the parent item's
 * similar-news list. If neither has it, loadNewsAsync requests it over the network. Once found,
 * the item is stored in currentItem, marked as fully viewed, and rendered by setupContent and
 * setupImageGallery. For an item opened directly, a row of same-category news is added as well.
 * Click handlers and onNotify all act on currentItem, and bookmark results from the model refresh
 * the bookmark title.
 */
package com.dralevan.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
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
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDMessageHandler;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.NewsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for back, share, bookmark and single-image taps, and as an observer
 * of the news model's status events.
 */
public class NewsDetailActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

    private static final String TAG = "NewsDetailActivity";

    private TextView       heading;
    private TextView       description;
    private TextView       time;
    private TextView       source;

    private ImageView      authorImage;
    private ImageView      primaryImageView;

    /**
     * Null until the item is resolved locally or from the network reply; most readers check for
     * null first.
     */
    private RDItem         currentItem;
    /**
     * Set only when this screen was opened from a similar-news card; it is used to find the item
     * inside the parent's list and in analytics labels.
     */
    private String         parentNewsId;
    private String         currentNewsId;
    /**
     * The shown item's "category" value, passed to showSimilarNews.
     */
    private String         newsCategoryID;
    private LinearLayout   similarNewsScrollviewLayout;
    private LinearLayout   similarNewsWrapper;

    private LinearLayout   newsChangeLayout;
    private LinearLayout   newsChangeLayoutWrapper;
    private View.OnClickListener newsChangesImageClickListener;

    /**
     * Cleared when the id is missing from the model and a parent id was passed, whether or not the
     * parent's list holds it; both content paths then skip the similar-news row.
     */
    boolean isOriginalnews = true;
    /**
     * Holds the heading of the most recently built similar-news card.
     */
    String newsTitle=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        // The keys "itemId", "parentNewsId" and "type" are the same keys addSimiarNewsInView puts
        // into the params when it opens another copy of this screen; "type" is only logged.
        Bundle extras = getIntent().getExtras();
        currentItem = null;

        if (extras != null) {
            currentNewsId = extras.getString("itemId");
            parentNewsId = extras.getString("parentNewsId");
            String type = extras.getString("type");

            Logger.debug(TAG, "Inside News Details: " + currentNewsId + " : " + type);
            currentItem = RDNewsModel.getModel().getItem(currentNewsId);

            // Fallback for a similar-news screen: scan the parent's "similar_news_list" and take
            // the first entry whose id matches; null entries are skipped.
            if (currentItem == null && parentNewsId != null) {
                isOriginalnews = false;
                RDItem parentItem = RDNewsModel.getModel().getItem(parentNewsId);
                if (parentItem != null) {
                    ArrayList<RDItem> items = (ArrayList<RDItem>) parentItem.getValueObject("similar_news_list");
                    for (int i = 0; items != null && i < items.size(); i++) {
                        RDItem item = items.get(i);
                        if (item != null) {
                            if (item.getItemId().equals(currentNewsId)) {
                                currentItem = item;
                                break;
                            }
                        }
                    }
                }
            }

            // The gallery looks up its own views by id, which works here because setContentView
            // has already run.
            if (currentItem != null) {
                setupImageGallery(currentItem);
            }
        }

        // Adding all the listeners of News Model
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_CHANGES_FETCHED, this);
        // onNotify acts on these four status events; NEWS_CHANGES_FETCHED is registered too but
        // only reaches its log line.
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS, this);

        ImageView back = (ImageView) findViewById(R.id.imageViewBack);
        back.setOnClickListener(this);

        heading = (TextView) findViewById(R.id.news_heading);
        description = (TextView) findViewById(R.id.description);
        time = (TextView) findViewById(R.id.news_time);
        source = (TextView) findViewById(R.id.news_source);
        authorImage = (ImageView) findViewById(R.id.author_image);

        similarNewsWrapper = (LinearLayout) findViewById(R.id.similar_news_wrapper);
        similarNewsScrollviewLayout = (LinearLayout) findViewById(R.id.similar_news_scrollview_layout);

        ((LinearLayout) findViewById(R.id.share_news_wrapper)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.bookmark_wrapper)).setOnClickListener(this);

        // Runs after currentItem is resolved because it compares ids; with a null item it does
        // nothing, so the network path never clears the pending read item.
        clearNewsViewData();
        if (currentItem != null) {
            // The model is told the item is in full view before its fields are rendered.
            RDNewsModel.getModel().setNewsState(RDNewsModel.NEWS_STATE.FULL_VIEW, currentItem);
            setupContent();

            // Fetch For Similar News
            if (isOriginalnews) {
                RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, this);
                newsCategoryID = currentItem.getValueString("category");
                Logger.debug(TAG, "Category ID====" + newsCategoryID);
               
                showSimilarNews(newsCategoryID);
            }
           
        } else {
            // Nothing local matched, so the views stay empty until the network reply fills them.
            loadNewsAsync();
        }
    }

    /**
     * Builds the load request for currentNewsId from the model and hands it to the network
     * handler; the reply is handled in the callback, and all view work there is posted with
     * runOnUiThread.
     */
    public void loadNewsAsync() {

        RDM rdm = RDNewsModel.getModel().getLoadNewsSyncRDM(currentNewsId);
        Logger.error(TAG, "loadNewsAsync : " + rdm);

        RDNetworkHandler.getInstance().sendRDMSync(rdm, new RDMessageHandler() {
            @Override
            public void updateMessageState(MESSAGE_STATE messageState, String data) {

                switch (messageState) {
                case SUCCESS: {

                    // A SUCCESS reply carries one RDM message per line; each line is parsed, and
                    // the first item of any message that yields items becomes currentItem, so a
                    // later line overwrites an earlier one.
                    String[] resultStringArray = data.split("\n");
                    for (int i = 0; i < resultStringArray.length; i++) {
                        RDM rdm = RDM.parseRDMMessage(resultStringArray[i]);
                        Logger.error(TAG, "loadNewsAsync response : " + rdm);
                        List<RDItem> items = RDNewsModel.getModel().getItemFromRDM(rdm);
                        if (items != null && items.size() > 0) {
                            currentItem = items.get(0);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The runnable reads the field when it runs, not when it was
                                    // posted, so with two lines it renders whichever item was
                                    // stored last, once per posted runnable.
                                    if (currentItem != null) {
                                        currentItem.addClientLocalValue("description", description);

                                        RDNewsModel.getModel().setNewsState(RDNewsModel.NEWS_STATE.FULL_VIEW, currentItem);
                                        setupContent();
                                        // Fetch For Similar News
                                        if (isOriginalnews) {

                                            RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, NewsDetailActivity.this);
                                            newsCategoryID = currentItem.getValueString("category");
                                            Logger.debug(TAG, "Category ID====" + newsCategoryID);

                                            showSimilarNews(newsCategoryID);

                                        }

                                        // Here the gallery is built after the text content, the
                                        // reverse of the order in onCreate.
                                        setupImageGallery(currentItem);

                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                // Any other message state leaves the screen as it is; no error is shown.
                default: {
                }
                }
            }
        });
    }

    /**
     * If the model's pending read-news item is the one shown here, that pending item, the read id
     * and the share-on-view flag are all reset.
     */
    private void clearNewsViewData() {
        RDItem item = RDNewsModel.getModel().getReadNewsItem();
        Logger.info(TAG, "Show READ NEWS ITEM CALLED********************************" + item);
        if (item != null && currentItem != null && item.getItemId().equals(currentItem.getItemId())) {
            RDNewsModel.getModel().setReadNewsItem(null);
            RDNewsModel.setReadNewsId("");
            RDNewsModel.getModel().shareNewsOnView = false;

        }
    }

    /**
     * Gets the category's news from the model and renders at most the first seven entries,
     * skipping the current item; e.g. with ten entries and the current item at index 2, indices 0,
     * 1 and 3 to 6 give six cards.
     */
    private void showSimilarNews(String categoryId) {
        final ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(categoryId));
        Logger.debug(TAG, "=======Items in newsDetails=====" + items);
        if (items.size() > 0) {
            // runOnUiThread runs the block immediately when called on the UI thread, as both
            // callers here are.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    similarNewsWrapper.setVisibility(View.VISIBLE);
                    for (int i = 0; i < items.size() && i < 7; i++) {
                        RDItem item = items.get(i);
                        if (item != null && !item.getItemId().equals(currentItem.getItemId())) {
                            addSimiarNewsInView(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one small card: the heading is set only when valid, and the image loads only when
     * "primaryImageId" yields a URL, so a card can show neither.
     */
    private void addSimiarNewsInView(RDItem item) {
        View newsView = getLayoutInflater().inflate(R.layout.inflat_news_small, null);
        ImageView newsImage = (ImageView) newsView.findViewById(R.id.news_image);
        TextView heading = (TextView) newsView.findViewById(R.id.news_heading);
        if(CommonUtils.isValidString(item.getValueString("heading"))) {
        	newsTitle = item.getValueString("heading");
        	heading.setText(newsTitle);

        }

        String imageUrl = "";
        String primaryImageId = item.getValueString("primaryImageId");
        if (CommonUtils.isValidString(primaryImageId)) {
            imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
        }

        if (CommonUtils.isValidString(imageUrl)){
            CommonUtils.setImageInView(NewsDetailActivity.this, newsImage, imageUrl);
        }

        similarNewsScrollviewLayout.addView(newsView);
        // The tag carries the card's item id to the click handler.
        newsImage.setTag(item.getItemId());
        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("itemId", (String) v.getTag());
                // This item becomes the new screen's parent, so it can find the clicked item in
                // this item's similar list if the model lacks it.
                params.put("parentNewsId", "" + currentItem.getItemId());
                params.put("type", CommonConstants.NEWS_TYPE.NEWS.name());

                // On a directly opened screen parentNewsId is null, so the label reads
                // "similar-news-null-<id>".
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,
                        "similar-news-" + parentNewsId + "-" + v.getTag());

                RDAppNavigation.openActivity(NewsDetailActivity.this, NewsDetailActivity.class, params);
            }
        });
    }

    /**
     * More than one media item gives a horizontal strip with one view per item; zero or one gives
     * the single image, sized to the screen width and news image height, loaded from the item's
     * primary image values rather than from the media list.
     */
    private void setupImageGallery(RDItem item) {
        LinearLayout singleImage = (LinearLayout) findViewById(R.id.media_single_image);
        TextView youTubeView = (TextView)findViewById(R.id.singile_youtube_view);

        LinearLayout multiImage = (LinearLayout) findViewById(R.id.media_multiple_view_layout);

        LinearLayout scrollViewWrapper = (LinearLayout) findViewById(R.id.media_multiple_view_wrapper);


        ImageView imageView = (ImageView) this.findViewById(R.id.news_details_single_image);
        ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) item.getValueObject("mediaItems");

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

            imageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
            imageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
            imageView.setVisibility(View.VISIBLE);

            String primaryImageId = item.getValueString("primaryImageId");
             
            Logger.debug(TAG, "NewsId == " + item.getItemId() + " : primaryImageId == " + primaryImageId + " : " + item.getValueString("primaryImageUrl"));

            if (CommonUtils.isValidString(primaryImageId)) {

                String url = item.getValueString("primaryImageUrl");
                // A missing URL returns here, leaving the image view visible but empty and
                // primaryImageView unchanged.
                if (!CommonUtils.isValidString(url))
                    return;

                CommonUtils.setImageInView(NewsDetailActivity.this, imageView, url);
                primaryImageView = imageView;
                // YouTube items open the video player when tapped
                if (primaryImageId.indexOf("yt_") == 0) {

                    // Only an id whose first characters are "yt_" gets this listener; the
                    // news_details_single_image case in onClick handles the tap.
                    imageView.setOnClickListener(this);
                }
            }
            else{
            	// With no primary image id the image area is hidden completely.
            	imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both sizes come from dimension resources, read in pixels. Padding is 10 px on each side
     * horizontally.
     */
    public void setDimen(final ImageView imageView) {
        int width = getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_height);
        Logger.debug(TAG, "ImageView height = " + height + " : width = " + width);
        // New params replace any earlier ones; the max sizes cap the image at the same dimensions.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.setMaxWidth(width);
        imageView.setMaxHeight(height);
        imageView.setPadding(10, 0, 10, 0);
    }

    /**
     * Appends one ImageView per gallery item in index order; type 0 loads its path, types 1 and 2
     * load their thumbnail, and any other type gets an empty view at default size.
     */
    private void addImageInView(final ArrayList<GalleryItem> items, final int index, final LinearLayout mediaPreviewLayout) {

        final ImageView imageView = new ImageView(this);

        final GalleryItem item = items.get(index);
        Logger.debug(TAG, "addImageInView : " + item.getPath() + " : " + item.getThumbPath() + " : " + item.getType());

        // The first strip image is kept as primaryImageView, like the single image in the other
        // branch.
        if (index == 0) {
            primaryImageView = imageView;
        }

        String imageURL = null;
        switch (item.getType()) {
        case 0:
            Logger.debug(TAG, "Image Type:");
            imageURL = item.getPath();
            break;

        case 1:
        case 2:
            // Video items show their thumbnail, or a play icon when there is none
            imageURL = item.getThumbPath();
            // With no thumbnail, imageURL stays null, so the load block below is skipped and the
            // play icon remains.
            if (imageURL == null) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youtube_play));
                setDimen(imageView);
            }
            break;
        default:
            break;
        }

        // ImageSetup
        Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);
        if (imageURL != null) {
            // The fixed size is applied before loading so the strip keeps uniform cells.
            setDimen(imageView);
            CommonUtils.setImageInView(this, imageView, imageURL);
        }

        Logger.debug(TAG, "addImageInView : Adding item to layout.");
        mediaPreviewLayout.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.info(TAG, "image clicked for play");
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,
                        "gallery-" + currentItem.getItemId());

                // The whole list is handed to GalleryActivity through its static setter before it
                // starts, and the tapped index goes in the "position" extra.
                GalleryActivity.setItems(items);

                Intent i = new Intent(NewsDetailActivity.this, GalleryActivity.class);
                i.putExtra("position", index);
                startActivity(i);

            }
        });
    }

    /**
     * Fills the text views from currentItem. The story is preferred over the description; e.g. an
     * empty "story" with a set "description" shows the description. The category name comes from
     * the categories model and is rendered as HTML; the page header is left as it is when the
     * category or its name is missing.
     */
    public void setupContent() {
        if (currentItem != null) {
            if (CommonUtils.isValidString(currentItem.getValueString("heading"))) {
                heading.setText(currentItem.getValueString("heading"));
                heading.setVisibility(View.VISIBLE);
            } else {
                heading.setVisibility(View.GONE);
            }

            TextView pageHeader = (TextView) findViewById(R.id.page_heading);
            RDItem catItem = RDCategoriesModel.getModel().getItem(currentItem.getValueString("category"));
            if (catItem != null) {
                String catname = catItem.getValueString("name");
                if (CommonUtils.isValidString(catname)) {
                    pageHeader.setText(Html.fromHtml(catname));
                }
            }

            String descriptionString = currentItem.getValueString("story");
            Logger.error("descriptionString", "descriptionString == " + descriptionString);
            if (!CommonUtils.isValidString(descriptionString)) {
                descriptionString = currentItem.getValueString("description");
            }
            String location = currentItem.getValueString("location");

            if (CommonUtils.isValidString(descriptionString)) {
                NewsUtils.setNewsDescriptionString(descriptionString, location, description, this);
            }
            // The description view is made visible even when neither string was set.
            description.setVisibility(View.VISIBLE);
            
            String sourceString = currentItem.getValueString("source");
            String authorId = currentItem.getValueString("authorId");

            String newsTime = currentItem.getValueString("date_news_local");

            String timeDisplay = NewsUtils.getNewsSourceDateString("", newsTime);

            // A missing source shows as empty text rather than leaving the view's earlier text.
            if (sourceString == null)
                sourceString = "";

            source.setText(sourceString);
            if (CommonUtils.isValidString(timeDisplay)) {
                time.setText(timeDisplay);
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // The author image loads only for a valid author id; otherwise the view keeps whatever
            // it had.
            if (CommonUtils.isValidString(authorId)) {
                String authorUrl = NewsUtils.getAuthorUrlRound(authorId);
                CommonUtils.setImageInView(this, authorImage, authorUrl);
            }

            // The share listener is attached here, each time content is shown, rather than in
            // onCreate.
            findViewById(R.id.share_news).setOnClickListener(this);
            NewsUtils.showBookmarkTitle(this, currentItem.getItemId());
        }
    }
    
    @Override
    public void onNotify(EventData data) {
        // Only the four status events below are acted on; anything else is only logged.
        Logger.info(TAG, "on Notify in News Details Activity" + data.getEventName());
        if (CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS == data.getEventName()
                || CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS == data.getEventName()) {
            String errorCode = (String) data.getProps("errorCode");

            // An errorCode of "0" counts as success, and only then, once this screen's item is
            // known, is the local bookmark state updated. The dialog below is shown for every code.
            if (errorCode.equals("0") && CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName() && currentItem != null) {

                String newsId = (String) data.getProps("newsId");
                String isAdd = (String) data.getProps("isAdd");

                Logger.debug(TAG, "News id = " + newsId + " : " + currentItem.getItemId());

                // A result for a different news id leaves the local bookmark state alone, though
                // the dialog still shows.
                if (newsId != null && newsId.equals(currentItem.getItemId())) {
                    // "true" adds the bookmark; any other value, null included, removes it.
                    RDUserModel.getModel().addBookmarkedNews(newsId, "true".equals(isAdd));
                    NewsUtils.showBookmarkTitle(this, currentItem.getItemId());
                }
            }

            NewsUtils.showUserActionDialog(this, errorCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Back logs and finishes, the share icon and its wrapper share one path, and bookmark
        // sends the action whose result returns through onNotify as NEWS_BOOKMARK_STATUS.
        switch (v.getId()) {
        case R.id.imageViewBack:
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "back-" + currentNewsId);
            finish();
            break;
        case R.id.share_news:
        case R.id.share_news_wrapper:
            if (currentItem != null) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,
                        "share-" + RDUserModel.getModel().getUserLocality() + "-" + currentItem.getItemId());
                shareNews(currentItem);
            }
            break;

        case R.id.news_details_single_image:
            // No null check is needed, because this listener is attached only in
            // setupImageGallery, which both callers pass a non-null currentItem.
            String primaryImageId = currentItem.getValueString("primaryImageId");
            // replace strips every "yt_" occurrence, not just the prefix: "yt_abc" gives "abc",
            // and "yt_a_yt_b" gives "a_b".
            primaryImageId = primaryImageId.replace("yt_", "");
            Logger.debug(TAG, "newsCategoryID==" + newsCategoryID);
            CommonUtils.playVideo(this, primaryImageId, currentItem.getItemId());
            break;

        case R.id.bookmark_wrapper:
            if (currentItem != null) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,
                        "moreoption-bookmark-" + RDUserModel.getModel().getUserLocality() + "-" + currentItem.getItemId());

                // The bookmark state and its title change only when the model reports back, not on
                // the tap itself.
                NewsUtils.updateFeedUserAction(this, currentItem, CommonConstants.USER_ACTION_TYPE.BOOKMARK);
            }
            break;
        }
    }

    /**
     * The parameter shadows the field; both callers pass the field itself.
     */
    private void shareNews(RDItem currentItem) {
        CommonUtils.shareNewsOnOtherApps(this, currentItem);
    }
}
