/*
 * Builds a news home screen from RDNewsModel data: a main video image, up to seven latest-news
 * thumbnails and three scrolling headline tickers. onCreate registers for MODEL_CHANGE on the news
 * and categories models, looks up the views and fills the three sections once. onNotify refills
 * the same sections on the UI thread when the news model changes. mainVideoitem is shared state:
 * setupMainVideo stores the model's main video there, and onClick plays whatever was last stored.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.R;
import com.dralevan.adapter.RDNewsRecyclerAdapter;
import com.dralevan.adapter.RDRecyclerAdapter;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;
import com.ns.developer.tagview.widget.TagCloudLinkView;

import java.util.HashMap;
import java.util.List;

public class AvnnMainActivity extends BaseActivity implements View.OnClickListener, Observer {

	private static final String TAG = AvnnMainActivity.class.getName();

	private ImageView imageView = null;
	private RecyclerView newsRecycler = null;
	private TagCloudLinkView tagCloudLinkView = null;
	private TextView newsTicker1 = null;
	private TextView newsTicker2 = null;
	private TextView newsTicker3 = null;
	private LinearLayout latestNews = null;
	private FrameLayout mainNewsWrapper;
	/**
	 * Set on every setupMainVideo call, including to null when the model has no main video; video
	 * clicks then do nothing.
	 */
	private RDItem mainVideoitem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_avnn);

		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);

		imageView = (ImageView) findViewById(R.id.main_video);
		mainNewsWrapper = (FrameLayout) findViewById(R.id.main_video_wrapper);
		latestNews = (LinearLayout) findViewById(R.id.other_latest_news);
		newsTicker1 = (TextView) findViewById(R.id.MarqueeText1);
		newsTicker2 = (TextView) findViewById(R.id.MarqueeText2);
		newsTicker3 = (TextView) findViewById(R.id.MarqueeText3);
		// A TextView set to marquee ellipsizing scrolls only while selected or focused, so each
		// ticker is marked selected and scrolls without holding focus.
		newsTicker1.setSelected(true);
		newsTicker2.setSelected(true);
		newsTicker3.setSelected(true);
		TextView readMore = (TextView) findViewById(R.id.read_more_news);
		TextView viewMore = (TextView) findViewById(R.id.view_more_videos);
		ImageView refresh = (ImageView) findViewById(R.id.action_refresh);

		readMore.setOnClickListener(this);
		viewMore.setOnClickListener(this);
		refresh.setOnClickListener(this);

		setupMainVideo();

		addSimiarNewsInView();
		setupNewsTicker();

		mainNewsWrapper.setOnClickListener(this);
	}

   /**
    * Reads the main video again on each call and returns early on null, leaving the image view as
    * it was. Otherwise it sizes the view to full screen width by the shared news-image height and
    * chooses the source. An external primaryImageUrl wins and is shown FIT_CENTER. Failing that, a
    * URL built from primaryImageId is loaded. With neither, no image is requested.
    */
   private void setupMainVideo(){

	    mainVideoitem = RDNewsModel.getModel().getMainVideo();
	   Logger.debug(TAG,"Inside setupMainVideo : "+mainVideoitem);
	   if(mainVideoitem == null)
		   return;

		imageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
		imageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
		String primaryImageId = mainVideoitem.getValueString("primaryImageId");
		String primaryImageUrl = mainVideoitem.getValueString("primaryImageUrl");
		Logger.debug(TAG,"Inside primaryImageId : "+primaryImageId + " : primaryImageUrl = "+primaryImageUrl + "  : "+mainVideoitem.getValueString("mediaIds"));

		if(CommonUtils.isExternalURL(primaryImageUrl)){
			CommonUtils.setImageInView(MainActivity.getInstance(),imageView,primaryImageUrl);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if(CommonUtils.isValidString(primaryImageId)) {
			String url = CommonUtils.getNewsImageURL(primaryImageId);
			CommonUtils.setImageInView(MainActivity.getInstance(), imageView, url);
		}

		imageView.setOnClickListener(this);
	}
	
	 /**
	  * setIntent makes later getIntent calls return this intent instead of the one that first
	  * started the activity.
	  */
	 @Override
     protected void onNewIntent(Intent intent) {
		Logger.error(TAG, "Data passed :==============================>>>");
         super.onNewIntent(intent);

         setIntent(intent);
         
         handleNewIntent(intent);
     }
	 
	 private void handleNewIntent(Intent intent)
	 {
	 }
	 
	
	
	/**
	 * Clears the container and inflates one small row per latest-news item, stopping at index 7.
	 * Null entries are skipped but still use an index, so with nulls at positions 0 and 3 only
	 * five rows are built. A heading is set only when non-empty, and an image is loaded only when
	 * primaryImageId yields a URL.
	 */
	private void addSimiarNewsInView() {

		List<RDItem> items = RDNewsModel.getModel().getLatestNews();

		// rebuild the list so repeated model changes don't append duplicates
		latestNews.removeAllViews();
		
		for(int i=0;i<items.size() && i<7;i++)
		{
			RDItem item = items.get(i);
			if(item != null)
			{	
			View newsView = getLayoutInflater().inflate(R.layout.inflat_news_small, null);
			ImageView newsImage = (ImageView) newsView.findViewById(R.id.news_image);
			TextView heading = (TextView) newsView.findViewById(R.id.news_heading);
			
			if(CommonUtils.isValidString(item.getValueString("heading")))
			{
				String newsTitle  = item.getValueString("heading");
				heading.setText(newsTitle);
			}
				String imageUrl = "";
				String primaryImageId =item.getValueString("primaryImageId");
				if(CommonUtils.isValidString(primaryImageId))
					imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
				Logger.debug(TAG,"addSimiarNewsInView : "+primaryImageId + " : "+imageUrl + " : "+item.getValueString("mediaIds")+" : "+item.getItemId());
				if(CommonUtils.isValidString(imageUrl))
				CommonUtils.setImageInView(this, newsImage, imageUrl);
				
				latestNews.addView(newsView);
				// The item id is stored on the image view so the shared click handler can read it
				// back; onClick casts it to String.
				newsImage.setTag(item.getItemId());
				newsImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logs an analytics click labelled "similar-news--" plus the id, then
						// opens NewsDetailActivity with itemId and type NEWS.
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("itemId", (String) v.getTag());
						params.put("type", CommonConstants.NEWS_TYPE.NEWS.name());
						AnalyticsTrackerUtils.trackEvent(
								RDAppManager.getInstance().getContext(),
								AnalyticsTrackerUtils.Feature.newsDetails,
								AnalyticsTrackerUtils.Action.clicked, "similar-news--"+ v.getTag());

						RDAppNavigation.openActivity(AvnnMainActivity.this, NewsDetailActivity.class,params);

					}
				});
			
			}
		}
		
	}
	
	private void setupLatestNewsRecyclerView() {

		List<RDItem> items = RDNewsModel.getModel().getLatestNews();
		if(items != null && items.size() > 0)
		{
			{
				RDRecyclerAdapter adapter = new RDNewsRecyclerAdapter(items, this);
				newsRecycler.setAdapter(adapter);
				LinearLayoutManager layoutManager  = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
				newsRecycler.setLayoutManager(layoutManager);
			}

			
		}
		
		
	}
	
	/**
	 * Places headlines from getLatestNews(15) by index: 0–4 go to the first ticker, 5–9 to the
	 * second, 10–14 to the third, and later items are dropped. Each headline is followed by "  |
	 * ", so each text ends with a separator. With 7 items the first ticker gets five, the second
	 * two, and the third stays empty. A null heading is concatenated as "null".
	 */
	private void setupNewsTicker() {
		
		String txt1 = "";
		String txt2 = "";
		String txt3 = "";
		List<RDItem> items = RDNewsModel.getModel().getLatestNews(15);
		if(items != null && items.size() > 0)
		{	
			// spread the headlines over the three tickers, five per ticker
			for(int i=0;i<items.size();i++)
			{	
				String heading = items.get(i).getValueString("heading");
				if(i<5)
					txt1 = txt1 + heading + "  |  ";
				else if(i<10)
					txt2 = txt2 + heading + "  |  ";
				else if(i<15)
					txt3 = txt3 + heading + "  |  ";
			}
			
		}
		
		// All three are set even when empty, so a refresh with no items clears the old ticker
		// text.
		newsTicker1.setText(txt1);
		newsTicker2.setText(txt2);
		newsTicker3.setText(txt3);
		
	}
	
	/**
	 * Acts only on MODEL_CHANGE from the news model; categories-model notifications fall through.
	 * The rebuild touches views, so it is posted with runOnUiThread, which runs it at once when
	 * already on the UI thread.
	 */
	@Override
	public void onNotify(EventData data) {
		
		Logger.debug(TAG, "onNotify : "+data.getEventName()+" : "+data.getModelName());
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && data.getModelName().equals(RDNewsModel.getModel().modelName))
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					
					setupMainVideo();
					addSimiarNewsInView();
					setupNewsTicker();
				}
			});

		}
		
	}

	@Override
	public void onClick(View v) {
		Logger.debug(TAG,"View Clicked : "+v);
		// view_more_videos and main_video share the play branch, which does nothing when
		// mainVideoitem or its primaryImageId is null.
		switch (v.getId()) {
		case R.id.view_more_videos:
		case R.id.main_video:
			
			if (mainVideoitem != null) {
				String primaryImageId = mainVideoitem.getValueString("primaryImageId");
				Logger.debug(TAG,"On Video click = "+primaryImageId + " : "+mainVideoitem);
				if (primaryImageId != null) {
					// replace removes every "yt_" occurrence, so "yt_abc" becomes "abc" before it
					// goes to playVideo with the item id.
					primaryImageId = primaryImageId.replace("yt_", "");
					CommonUtils.playVideo(this, primaryImageId,mainVideoitem.getItemId());
				}
			}
			break;
		case R.id.action_refresh:
			Toast.makeText(this, "Refreshing... Please wait", Toast.LENGTH_SHORT).show();
			RDNewsModel.getModel().loadLatestNews();
			break;
		case R.id.read_more_news:
			RDAppNavigation.openActivity(this, MainActivity.class);
			break;
		default:
			break;
		}
	}

}
