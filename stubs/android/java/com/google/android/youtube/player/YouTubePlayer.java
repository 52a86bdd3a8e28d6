// Stand-in for the YouTube Android Player API (YouTubePlayer): no YouTube app or servers here, so
// nothing plays; the player keeps the id of the video it was asked to load.
package com.google.android.youtube.player;

import android.view.View;

public class YouTubePlayer {

	public enum PlayerStyle {
		DEFAULT
	}

	public interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	private final View view;
	private String videoId;

	YouTubePlayer(View view) {
		this.view = view;
	}

	public void loadVideo(String videoId) {
		this.videoId = videoId;
		view.invalidate();
	}

	/** The plain panel has no controls, so every style looks the same. */
	public void setPlayerStyle(PlayerStyle style) {
	}

	public String getVideoId() {
		return videoId;
	}
}
