/*
 * Shows one news item in full, with its media, related stories, share and bookmark actions and
 * banner ads. onCreate looks the item up by id in the news model, then in the parent item's
 * similar_news_list, and otherwise fetches it over the network through loadNewsAsync. Once an item
 * is known, setupImageGallery lays out either a strip of media thumbnails or one full-width image,
 * setupContent fills the text views, and showSimilarNews lists up to five items from the same
 * category. The activity registers with the news model as an Observer for status events, and
 * onNotify refreshes the bookmark title and shows a result dialog. Every click on share, bookmark,
 * back or the video image goes through one onClick switch.
 */
package com.dralevan.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.adapter.RDRelatedNewsListAdapter;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDMessageHandler;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.NewsUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailActivityV1 extends BaseFragmentActivity implements View.OnClickListener, Observer {


	private static final String TAG = "NewsDetailActivityV1";

	/**
	 * Set to false when the id is not found directly and a parent id was supplied; while false,
	 * the similar-news list is never requested, whether the item was then found in the parent or
	 * fetched.
	 */
	boolean isOriginalnews = true;
	String newsTitle = null;
	/**
	 * Read from the "itemId" extra; used for cache lookup, the network request and the back
	 * analytics label.
	 */
	private String currentNewsId;
	/**
	 * Read from the "parentNewsId" extra; null when the screen was not opened from another item's
	 * related list.
	 */
	private String parentNewsId;

	/**
	 * The item on screen; stays null until a lookup or fetch succeeds, so most click cases check
	 * it before use.
	 */
	private RDItem currentItem;
	private TextView heading;
	private TextView description;
	private TextView	time;
	private TextView	source;
	private ImageView authorImage;
	private LinearLayout similarNewsScrollviewLayout;
	private ImageView primaryImageView;
	private LinearLayout similarNewsWrapper;


	private View.OnClickListener newsChangesImageClickListener;
	private LinearLayout newsChangeLayout;
	private LinearLayout newsChangeLayoutWrapper;
	/**
	 * Category string read from the item and parsed to an integer inside showSimilarNews.
	 */
	private String newsCategoryID;

	/**
	 * Both banners get the same AdRequest when enable_admob_ads is on, and both are hidden
	 * otherwise.
	 */
	private AdView mAdView,mAdView1;
	private RecyclerView similarNewsRV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.error(TAG, "Inside onCreate");
		setContentView(R.layout.activity_news_details_v1);

		// All id resolution happens only when extras exist; without them currentItem stays null
		// and the later else branch falls back to loadNewsAsync.
		Bundle extras = getIntent().getExtras();
		currentItem = null;
		if (extras != null) {
			currentNewsId = extras.getString("itemId");
			parentNewsId = extras.getString("parentNewsId");
			String type = extras.getString("type");
			Logger.debug(TAG, "Inside News Details: " + currentNewsId + " : " + type);

			// First choice: the model's cache of items by id.
			currentItem = RDNewsModel.getModel().getItem(currentNewsId);

			//If News Not found then search in parent News Id's's similar News List...
			if(currentItem == null && parentNewsId != null){
				isOriginalnews = false;
				RDItem parentItem = RDNewsModel.getModel().getItem(parentNewsId);
				if(parentItem != null){
					// The parent's similar_news_list is cast to a list of RDItem and scanned
					// linearly by id, stopping at the first match; with ids a, b, c and
					// currentNewsId b, the loop ends at i = 1.
					ArrayList<RDItem> items = (ArrayList<RDItem>)parentItem.getValueObject("similar_news_list");
					for (int i = 0; items != null && i < items.size(); i++) {
						RDItem item = items.get(i);
						if(item != null && item.getItemId().equals(currentNewsId)){
							currentItem = item;
							break;
						}
					}
				}
			}

			// The gallery looks up its own views, so it can run before the text views below are
			// bound.
			if (currentItem != null) {
				setupImageGallery(currentItem);
			}
		}

		// These five listeners are added whether or not an item was found, so the screen still
		// receives status events while a fetch is pending.
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_CHANGES_FETCHED, this);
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
		similarNewsRV = (RecyclerView) findViewById(R.id.similarNewsRV);
		similarNewsWrapper = (LinearLayout) findViewById(R.id.similar_news_wrapper);

		// Runs after the cache lookup, so an item that only arrives through loadNewsAsync is never
		// compared here.
		clearNewsViewData();

		if (currentItem != null) {
			// The item is marked FULL_VIEW in the model before its views are filled.
			RDNewsModel.getModel().setNewsState(RDNewsModel.NEWS_STATE.FULL_VIEW, currentItem);
			setupContent();
			if(isOriginalnews){
				// SIMILAR_NEWS_FETCHED is only subscribed for original news, matching the
				// showSimilarNews call below.
				RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, this);
				newsCategoryID = currentItem.getValueString("category");
				Logger.debug(TAG,"Category ID===="+newsCategoryID);
				showSimilarNews(newsCategoryID);
			}
		} else {
			loadNewsAsync();
		}

		// enable_mixed_share_news picks between four per-app share buttons and one generic share
		// button; both sets route to onClick.
		if (getResources().getBoolean(R.bool.enable_mixed_share_news)) {
			Logger.error(TAG, "Inside loading V1...........");
			((LinearLayout) findViewById(R.id.share_news_wrapper)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.wrapper_whatsapp)).setOnClickListener(this);
			((LinearLayout) findViewById(R.id.wrapper_linkedin)).setOnClickListener(this);
			((LinearLayout) findViewById(R.id.wrapper_twitter)).setOnClickListener(this);
			((LinearLayout) findViewById(R.id.wrapper_facebook)).setOnClickListener(this);
		} else {
			Logger.error(TAG, "Inside loading V1 else .............");
			LinearLayout shareNewsSingle = (LinearLayout) findViewById(R.id.share_news_wrapper_single_button);
			shareNewsSingle.setVisibility(View.VISIBLE);
			TextView share_news = (TextView) findViewById(R.id.share_news);
			share_news.setOnClickListener(this);
			shareNewsSingle.setOnClickListener(this);

		}
		((LinearLayout) findViewById(R.id.bookmark_wrapper)).setOnClickListener(this);

		mAdView = (AdView) findViewById(R.id.adViewTop);
		mAdView1 = (AdView) findViewById(R.id.adViewTop2);
		// One request object serves both ad views.
		if (getResources().getBoolean(R.bool.enable_admob_ads)) {
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
			mAdView1.loadAd(adRequest);
		}
		else{
			mAdView.setVisibility(View.GONE);
			mAdView1.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds a request RDM for currentNewsId through the model and sends it with a handler. Only
	 * SUCCESS is acted on; every other state is ignored and the screen stays empty. For each
	 * response line whose items are non-empty, the first item becomes currentItem and a Runnable
	 * repeats the cache-path setup on the UI thread.
	 */
	public void loadNewsAsync() {


			RDM requestRDM = RDNewsModel.getModel().getLoadNewsSyncRDM(currentNewsId);
			Logger.error(TAG, "loadNewsAsync : " + requestRDM);
			RDNetworkHandler.getInstance().sendRDMSync(requestRDM, new RDMessageHandler() {
				@Override
				public void updateMessageState(MESSAGE_STATE state, String message) {
					switch (state) {
						case SUCCESS:
							// The reply may carry several RDM messages, one per line; "A\nB"
							// yields two entries handled in order, and the last non-empty one
							// leaves its first item in currentItem.
							String[] resultStringArray = message.split("\n");
							for (int i = 0; i < resultStringArray.length; i++) {
								RDM rdm = RDM.parseRDMMessage(resultStringArray[i]);
								Logger.error(TAG, "loadNewsAsync response : " + rdm);
								List<RDItem> items = RDNewsModel.getModel().getItemFromRDM(rdm);
								if (items != null && items.size() > 0) {
									currentItem = items.get(0);
									// View work must run on the UI thread; runOnUiThread posts it,
									// or runs it at once if already there, and the Runnable reads
									// the currentItem field when it runs.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											if (currentItem != null) {
												// Stores the description TextView on the item as the
												// client-local value "description" before content is
												// filled.
												currentItem.addClientLocalValue("description", description);
												RDNewsModel.getModel().setNewsState(RDNewsModel.NEWS_STATE.FULL_VIEW, currentItem);
												setupContent();
												if(isOriginalnews){
													RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, NewsDetailActivityV1.this);
													newsCategoryID = currentItem.getValueString("category");
													Logger.debug(TAG,"Category ID===="+newsCategoryID);
													showSimilarNews(newsCategoryID);
												}
												setupImageGallery(currentItem);
											}
										}
									});
								}
							}
							break;
						default:
							break;
					}
				}
			});

	}
	/**
	 * If the model's pending read-news item has the same id as currentItem, resets the read item
	 * to null, the read id to "" and shareNewsOnView to false. Does nothing when either item is
	 * null.
	 */
	private void clearNewsViewData(){

		RDItem item = RDNewsModel.getModel().getReadNewsItem();

		Logger.info(TAG, "Show READ NEWS ITEM CALLED********************************"+item);
		if(item!=null && currentItem!=null && item.getItemId().equals(currentItem.getItemId()))
		{
			RDNewsModel.getModel().setReadNewsItem(null);
			RDNewsModel.setReadNewsId("");
			RDNewsModel.getModel().shareNewsOnView = false;

		}


	}

	private void showSimilarNews(String categoryId) {
		// Asks the model for at most 5 items in the parsed category, passing currentNewsId along.
		final ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(categoryId),5,currentNewsId);
		Logger.debug(TAG,"=======Items in newsDetails====="+items);
		// With an empty result the wrapper keeps whatever visibility the layout gives it.
		if(items.size()>0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						similarNewsWrapper.setVisibility(View.VISIBLE);
						similarNewsRV.setLayoutManager(new LinearLayoutManager(NewsDetailActivityV1.this));
						RDRelatedNewsListAdapter similarNewsAdapter = new RDRelatedNewsListAdapter(items,NewsDetailActivityV1.this);
						similarNewsRV.setAdapter(similarNewsAdapter);
						LinearLayoutManager llm = new LinearLayoutManager(MainActivity.getInstance());
						similarNewsRV.setLayoutManager(llm);


					}
				});
		}
	}

	/**
	 * Inflates one small news row: heading set only when valid, image loaded only when
	 * primaryImageId yields a URL, then appended to similarNewsScrollviewLayout. Tapping the image
	 * opens another NewsDetailActivityV1 whose parentNewsId is this item's id, so onCreate there
	 * can find the item through the parent fallback.
	 */
	private void addSimiarNewsInView(RDItem item){
		View newsView = getLayoutInflater().inflate(R.layout.inflat_news_small, null);

		ImageView newsImage = (ImageView) newsView.findViewById(R.id.news_image);
		TextView heading = (TextView) newsView.findViewById(R.id.news_heading);

		if(CommonUtils.isValidString( item.getValueString("heading"))){
			newsTitle = item.getValueString("heading");
			heading.setText( newsTitle);
		}
		String newsImageUrl = "";
		String primaryImageId = item.getValueString("primaryImageId");
		if(CommonUtils.isValidString(primaryImageId)) {
			newsImageUrl = CommonUtils.getNewsImageURL(primaryImageId);
		}

		if(CommonUtils.isValidString(newsImageUrl))
			CommonUtils.setImageInView(this,newsImage, newsImageUrl);

		similarNewsScrollviewLayout.addView(newsView);
		// The tag carries the tapped item's id to the click listener, which reads it back with
		// v.getTag().
		newsImage.setTag(item.getItemId());
		newsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("itemId", (String)v.getTag());
				params.put("parentNewsId", currentItem.getItemId() + "");
				params.put("type", CommonConstants.NEWS_TYPE.NEWS.name());
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,"similar-news-"+ parentNewsId + "-"+ v.getTag());
				RDAppNavigation.openActivity(NewsDetailActivityV1.this, NewsDetailActivityV1.class, params);
			}
		});
	}

	/**
	 * With more than one mediaItems entry, the multi-view wrapper shows and each entry is added
	 * through addImageInView. With zero, one or none, a single image sized to screen width by
	 * getNewsImageHeight is used instead. That image is loaded only from primaryImageUrl. It is
	 * hidden when neither the id nor the URL is valid.
	 */
	private void setupImageGallery(RDItem currentItem) {
		LinearLayout singleImage = (LinearLayout) findViewById(R.id.media_single_image);
		TextView playYTIcon = (TextView) findViewById(R.id.singile_youtube_view);
		LinearLayout mediaPreviewLayout = (LinearLayout) findViewById(R.id.media_multiple_view_layout);
		LinearLayout mediaPreviewWrapper = (LinearLayout) findViewById(R.id.media_multiple_view_wrapper);

		final ImageView newsDetailsSngleImage = (ImageView) findViewById(R.id.news_details_single_image);



		ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) currentItem.getValueObject("mediaItems");
		Logger.info(TAG,"media items are ************"+items);
		if (items != null && items.size() > 1) {
			mediaPreviewWrapper.setVisibility(View.VISIBLE);
			singleImage.setVisibility(View.GONE);
			for (int i = 0; i < items.size(); i++) {
				addImageInView(items, i, mediaPreviewLayout);
			}
		} else {
			mediaPreviewWrapper.setVisibility(View.GONE);
			singleImage.setVisibility(View.VISIBLE);

			newsDetailsSngleImage.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
			newsDetailsSngleImage.getLayoutParams().height = CommonUtils.getNewsImageHeight();
			newsDetailsSngleImage.setVisibility(View.VISIBLE);
			String newsPrimaryImageId = currentItem.getValueString("primaryImageId");
			Logger.debug(TAG, "NewsId == " + currentItem.getItemId() + " : primaryImageId == " + newsPrimaryImageId+ " : "+ currentItem.getValueString("primaryImageUrl"));

			String primaryImageUrl = currentItem.getValueString("primaryImageUrl");
			if (CommonUtils.isValidString(newsPrimaryImageId) || CommonUtils.isValidString(primaryImageUrl)) {
				if(CommonUtils.isValidString(primaryImageUrl)){
						CommonUtils.setImageInView(this,newsDetailsSngleImage, primaryImageUrl);
					this.primaryImageView = newsDetailsSngleImage;
					// indexOf == 0 means the id starts with "yt_"; onClick later strips the
					// prefix, so "yt_abc" plays video "abc".
					if (newsPrimaryImageId != null && newsPrimaryImageId.indexOf("yt_") == 0) {
						newsDetailsSngleImage.setOnClickListener(this);
					}
				}
			}else{
				newsDetailsSngleImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives the view the fixed pixel size from the two dimens, caps its max size at the same
	 * values and adds 10 px of padding on each side.
	 */
	public void setDimen(ImageView imageView) {
		// The dimens are read in pixels. The 10 of side padding is in raw pixels.
		final int width = getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_width);
		final int height = getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_height);
		Logger.debug(TAG, "ImageView height = " + height + " : width = " + width);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		imageView.setPadding(10, 0, 10, 0);
	}
	/**
	 * Creates one thumbnail, adds it to mediaPreviewLayout and wires it to open GalleryActivity at
	 * this index. Index 0 also becomes primaryImageView. The whole list is handed over through the
	 * static GalleryActivity.setItems, and only the position travels in the Intent.
	 */
	private void addImageInView(final ArrayList<GalleryItem> items, final int index, final LinearLayout mediaPreviewLayout){

		final ImageView imageView = new ImageView(this);
		final GalleryItem item = items.get(index);
		Logger.debug(TAG, "addImageInView : " + item.getPath() + " : "+ item.getThumbPath() + " : "+ item.getType());
		if (index == 0) {
			this.primaryImageView = imageView;
		}
		String imageURL = null;
		// Media type: 0 is an image, 1 and 2 are videos shown by their thumbnail
		switch (item.getType()) {
			case 0:
				Logger.debug(TAG, "Image Type:");
				imageURL = item.getPath();
				break;
			case 1:
			case 2:
				imageURL = item.getThumbPath();
				// A video with no thumbnail shows the bundled play icon instead.
				if (imageURL == null) {
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youtube_play));
					setDimen(imageView);
				}
				break;
			// Unknown types leave imageURL null, yet the empty view is still added and clickable.
			default:
				break;
		}

		Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);


		// Sizes and loads every case that has a URL; the thumbnail-less video case was already
		// sized in the switch.
		if (imageURL != null) {
			setDimen(imageView);
			CommonUtils.setImageInView(this,imageView,imageURL);
		}

		Logger.debug(TAG, "addImageInView : Adding item to layout.");
		//  Add item to layout
		mediaPreviewLayout.addView(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info(TAG,"image clicked for play");
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked,"gallery-"+ currentItem.getItemId());
				GalleryActivity.setItems(items);
				Intent i = new Intent(NewsDetailActivityV1.this, GalleryActivity.class);
				i.putExtra("position", index);
				startActivity(i);
			}
		});
	}

	/**
	 * Fills the text views from currentItem and does nothing while it is null. The heading shows
	 * only when valid. The body prefers "story" and falls back to "description", and goes with
	 * "location" to NewsUtils.setNewsDescriptionString. The description view is made visible even
	 * when no text was set.
	 */
	public void setupContent() {
		if (currentItem != null) {
			if(CommonUtils.isValidString( currentItem.getValueString("heading"))){
				heading.setText( currentItem.getValueString("heading"));
				heading.setVisibility(View.VISIBLE);
			}else{
				heading.setVisibility(View.GONE);
			}



			String descriptionStr = currentItem.getValueString("story");
			Logger.error("descriptionString", "descriptionString == " + descriptionStr);

			if(!CommonUtils.isValidString( descriptionStr)){
				descriptionStr = currentItem.getValueString("description");
			}
			String location = currentItem.getValueString("location");

			if(CommonUtils.isValidString( descriptionStr)){
				NewsUtils.setNewsDescriptionString(descriptionStr, location, description,this);
			}

			description.setVisibility(View.VISIBLE);
			String sourceStr = currentItem.getValueString("source");
			String	authorId = currentItem.getValueString("authorId");
			String date_news = currentItem.getValueString("date_news");
			// The source argument is passed empty, so only date_news shapes this string; an
			// invalid result hides the time view.
			String newsSourceDateString = NewsUtils.getNewsSourceDateString("", date_news);

			// A null source is shown as empty text.
			if (sourceStr == null) {
				sourceStr = "";
			}

			source.setText(sourceStr);
			if(CommonUtils.isValidString( newsSourceDateString)){
				time.setText(newsSourceDateString);
				time.setVisibility(View.VISIBLE);
			}else{
				time.setVisibility(View.GONE);
			}

			// The author image loads only with a valid authorId; otherwise the view keeps its
			// layout content.
			if(CommonUtils.isValidString( authorId)){
				String authorUrl = NewsUtils.getAuthorUrlRound(authorId);
				CommonUtils.setImageInView(this,authorImage, authorUrl);
			}
			// share_news gets this listener here whichever share layout is active.
			View newsMore = findViewById(R.id.share_news);
			newsMore.setOnClickListener(this);
			NewsUtils.showBookmarkTitle(this, currentItem.getItemId());
		}
	}

	/**
	 * Handles only the report, useful, bookmark and follow status events; any other event,
	 * including NEWS_CHANGES_FETCHED, is logged and ignored. Names are compared by reference to
	 * the shared constants.
	 */
	@Override
	public void onNotify(EventData data) {
		Logger.info(TAG, "on Notify in News Details Activity"+data.getEventName());
		if ((CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS == data.getEventName())
				|| (CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS == data.getEventName())
				|| (CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName())
				|| (CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS == data.getEventName())){
			String errorCode = (String) data.getProps("errorCode");

			// An errorCode of "0" marks success.
			if (errorCode.equals("0")) {
				//  Success case
				if (CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName() && currentItem != null) {
					String newsId = (String) data.getProps("newsId");
					String isAdd = (String) data.getProps("isAdd");
					Logger.debug(TAG, "News id = " + newsId + " : " + currentItem.getItemId());
					// Only a bookmark change for the item on screen updates the user model, with
					// isAdd "true" meaning added, and refreshes the title.
					if (newsId != null && newsId.equals(currentItem.getItemId())) {
						RDUserModel.getModel().addBookmarkedNews(newsId ,"true".equals(isAdd));
						NewsUtils.showBookmarkTitle(this, currentItem.getItemId());
					}
				}
			}
			// The dialog is shown for every handled event, success or not, and decides from
			// errorCode.
			NewsUtils.showUserActionDialog(this, errorCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// share_news has no break, so it runs the share_news_wrapper branch: analytics label
		// "share-<locality>-<itemId>", then shareNews.
		switch (v.getId()) {
			case R.id.share_news:

			case R.id.share_news_wrapper:
				if (currentItem != null) {
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "share-" + RDUserModel.getModel().getUserLocality() + "-" + currentItem.getItemId());
					shareNews(currentItem);
				}

				break;

			case R.id.bookmark_wrapper:
				if (currentItem != null) {
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "moreoption-bookmark-" + RDUserModel.getModel().getUserLocality() + "-" + currentItem.getItemId());
					NewsUtils.updateFeedUserAction(this, currentItem, CommonConstants.USER_ACTION_TYPE.BOOKMARK);
				}

				break;


			case R.id.wrapper_whatsapp:

				if (currentItem != null) {
					CommonUtils.shareNewsOnSpecificApps(this,currentItem, "whatsapp");
				}
				break;
			case R.id.wrapper_linkedin:
				if (currentItem != null) {
					CommonUtils.shareNewsOnSpecificApps(this,currentItem, "linkedin");
				}
				break;
			case R.id.wrapper_twitter:
				if (currentItem != null) {
					CommonUtils.shareNewsOnSpecificApps(this,currentItem, "twitter");
				}
				break;
			case R.id.wrapper_facebook:
				if (currentItem != null) {
					CommonUtils.shareNewsOnSpecificApps(this,currentItem, "facebook");
				}
				break;
			case R.id.share_news_wrapper_single_button:
				if (currentItem != null) {
					CommonUtils.shareNewsOnOtherApps(this,currentItem);
				}
				break;
			case R.id.imageViewBack:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails, AnalyticsTrackerUtils.Action.clicked, "back-" + currentNewsId);
				finish();
				break;
			case R.id.news_details_single_image:

				// This listener is only attached after an item whose primaryImageId starts with
				// "yt_" is shown, so the id here is present; replace drops the prefix before
				// playback.
				String videoId = currentItem.getValueString("primaryImageId").replace("yt_","");
				Logger.debug(TAG, "newsCategoryID=="+newsCategoryID);
				CommonUtils.playVideo(NewsDetailActivityV1.this,videoId,currentItem.getItemId());
				break;
			default:
				break;
		}

	}

	/**
	 * Hands the item to the generic share routine, the same one the single share button calls
	 * directly.
	 */
	private void shareNews(RDItem currentItem) {
		CommonUtils.shareNewsOnOtherApps(this,currentItem);
	}

}
