package com.dralevan.view;

import android.os.Bundle;
import android.view.View;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.model.RDPartnerConfigModel;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Live TV: plays the partner's live channel in the YouTube player, the video id coming from the
 * partner config key "live_tv_video_id". Without one, a message says that nothing is on air.
 * The back arrow, like the back key, closes it.
 */
public class LiveTvActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

	private static final String TAG = "LiveTvActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_tv);
		findViewById(R.id.imageViewBack).setOnClickListener(this);
		((YouTubePlayerView) findViewById(R.id.player)).initialize("YOUR_YOUTUBE_API_KEY", this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		String videoId = RDPartnerConfigModel.getModel().getPartnerConfig("live_tv_video_id", null);
		Logger.debug(TAG, "live_tv_video_id = " + videoId);
		if (videoId == null) {
			findViewById(R.id.player).setVisibility(View.GONE);
			findViewById(R.id.live_tv_empty).setVisibility(View.VISIBLE);
		} else if (!wasRestored) {
			player.loadVideo(videoId);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
