// Stand-in for the YouTube Android Player API (YouTubePlayerView): a dark panel naming the loaded
// video; initialize() reports success on the main thread after the current work.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	private final YouTubePlayer player = new YouTubePlayer(this);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(30, 30, 30));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		// The developer key is ignored and onInitializationFailure is never called, unlike the
		// library, which can report a failure, for example when the YouTube app is missing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
			}
		});
	}

	public YouTubePlayer getPlayer() {
		return player;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (player.getVideoId() != null) {
			canvas.drawText("Video " + player.getVideoId(), getWidth() / 2f, getHeight() / 2f, textPaint);
		}
	}
}
