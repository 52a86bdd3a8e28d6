/*
 * Shows a YouTube video next to a list of related video news, with a title and share action for
 * the news item the video belongs to. onCreate binds the views and click handlers, starts player
 * initialization, then reads the "newsId" and "videoId" extras from the launching intent. The news
 * id is looked up in the shared news model to get currentNewsItem, which supplies the title and is
 * what gets shared. Once the player reports success, onInitializationSuccess loads the stored
 * videoId.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.adapter.RDRelatedNewsAdapter;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.utils.CommonUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoPlayerActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

	/**
	 * Request code that onActivityResult compares against before retrying player initialization.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private YouTubePlayerView playerView;
	private YouTubePlayer player;
	private String videoId;
	private TextView tvGoBack, tvNewsTitle;
	private ImageView imageViewBack, shareNews;
	private ArrayList<RDItem> items;
	private RecyclerView recyclerviewRelatedNews;
	private ListView listViewRelatedNews;
	private RDRelatedNewsAdapter relatedNewsAdapter;
	private List<RDItem> rdItemsList;
	/**
	 * Stays null when the intent carries no "newsId" or the model has no item for it; the title
	 * then stays unset and the share click does nothing.
	 */
	private RDItem currentNewsItem = null;
	private final String TAG = YoutubeVideoPlayerActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_video_player);
		initViews();
		initListeners();
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

		Intent intent = getIntent();
		String newsId = intent.getStringExtra("newsId");
		videoId = intent.getStringExtra("videoId");
		if (newsId != null) {
			// Only looked up when an id was passed.
			currentNewsItem = RDNewsModel.getModel().getItem(newsId);
		}
		if (currentNewsItem != null) {
			tvNewsTitle.setText(currentNewsItem.getValueString("heading"));
		}
		// The related list is filled from the model's video news whether or not the current item
		// was found.
		showSimilarNews();
	}

	private void initViews() {
		playerView = (YouTubePlayerView) findViewById(R.id.player);
		tvGoBack = (TextView) findViewById(R.id.tvGoBack);

		tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		shareNews = (ImageView) findViewById(R.id.share_news);
		recyclerviewRelatedNews = (RecyclerView) findViewById(R.id.recyclerviewRelatedNews);
		// A LinearLayoutManager with no orientation argument lays the related items out
		// vertically.
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerviewRelatedNews.setLayoutManager(mLayoutManager);
		recyclerviewRelatedNews.setItemAnimator(new DefaultItemAnimator());
	}

	private void initListeners() {
		imageViewBack.setOnClickListener(this);
		tvGoBack.setOnClickListener(this);
		shareNews.setOnClickListener(this);
	}

	private void showSimilarNews() {
		List<RDItem> items = RDNewsModel.getModel().getVideoNews();
		relatedNewsAdapter = new RDRelatedNewsAdapter(items,this);
		recyclerviewRelatedNews.setAdapter(relatedNewsAdapter);
		// The adapter was just attached with its full list, so this refresh only re-renders what
		// setAdapter already bound.
		relatedNewsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		// On a restored player the previous playback state is kept, so the video is not reloaded
		// and the title visibility is left as it was.
		if (!wasRestored) {
			if (tvNewsTitle.getVisibility() == View.GONE)
				tvNewsTitle.setVisibility(View.VISIBLE);
			// Uses the videoId read from the intent in onCreate.
			youTubePlayer.loadVideo(videoId);
			youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for the recovery request retries initialization through the provider,
		// whatever the result code.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry player initialization
			getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	private YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Returns the same view as playerView, found again by id; the cast works because the
		// player view is a Provider.
		return (YouTubePlayerView) findViewById(R.id.player);
	}

	@Override
	public void onClick(View v) {
		// The back icon and the back text both close the screen; share needs a current news item.
		switch (v.getId()) {
			case R.id.imageViewBack:
				finish();
				break;
			case R.id.tvGoBack:
				finish();
				break;
			case R.id.share_news:
				if (currentNewsItem == null) {
					break;
				}
				// The analytics label joins a prefix, the user's locality and the item id, so
				// locality "north" and item id "42" give "share-youtube-north-42".
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.newsDetails,
						AnalyticsTrackerUtils.Action.clicked, "share-youtube-" + RDUserModel.getModel().getUserLocality() + "-" + currentNewsItem.getItemId());
				CommonUtils.shareNewsOnOtherApps(this,currentNewsItem);
				break;
		}
	}
}
