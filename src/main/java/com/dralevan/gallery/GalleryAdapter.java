package com.dralevan.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Shows each gallery item full screen: images through CommonUtils.setImageInView, YouTube items
 * as their thumbnail that opens the YouTube player, audio and video as a poster that starts
 * playing in place when tapped.
 */
public class GalleryAdapter extends PagerAdapter {

	private static final String TAG = "GalleryAdapter";

	/**
	 * The poster last decoded for an audio or video page. GalleryActivity recycles it on close.
	 */
	public static Bitmap bm;
	private static GalleryAdapter adapter;

	private ArrayList<GalleryItem> items;
	private Activity activity;

	private GalleryAdapter(ArrayList<GalleryItem> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	public static GalleryAdapter getImageAdapter(ArrayList<GalleryItem> items, Activity activity) {
		adapter = new GalleryAdapter(items, activity);
		return adapter;
	}

	/**
	 * Drops the adapter with its activity. bm stays for the caller to recycle.
	 */
	public static void clearAdapter() {
		adapter = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final GalleryItem item = items.get(position);
		Logger.debug(TAG, "instantiateItem : " + position + " : " + item);
		FrameLayout page = new FrameLayout(activity);
		final ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final String youTubeId = item.getYouTubeId();
		if (youTubeId != null) {
			CommonUtils.setImageInView(activity, image, item.getThumbPath());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.playVideo(activity, youTubeId, null);
				}
			});
		} else if (item.getType() == 1 || item.getType() == 2) {
			final VideoView video = new VideoView(activity);
			page.addView(video, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			MediaController controller = new MediaController(activity);
			controller.setAnchorView(video);
			video.setMediaController(controller);
			// A local video shows its first frame, anything else the play icon.
			bm = CommonUtils.isExternalURL(item.getPath()) ? null
					: ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
			if (bm == null) {
				bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.play_video);
			}
			image.setImageBitmap(bm);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					image.setVisibility(View.GONE);
					video.setVideoPath(item.getPath());
					video.start();
				}
			});
		} else {
			CommonUtils.setImageInView(activity, image, item.getPath());
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		FrameLayout page = (FrameLayout) object;
		if (page.getChildAt(0) instanceof VideoView) {
			((VideoView) page.getChildAt(0)).stopPlayback();
		}
		container.removeView(page);
	}
}
