package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.gallery.GalleryAdapter;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 
 * Activity that shows the images at full screen. User can swipe right or left
 * to view the images. Activity bar would contain the title 1 of 5 and the
 * close button.
 * 
 */
public class GalleryActivity extends BaseActivity implements Observer {
	private static final String TAG = "GalleryActivity";

	/**
	 * Shared by every gallery instance. setItems refills it in place, and onDestroy of a closing
	 * gallery empties it, so each opening needs a fresh setItems call.
	 */
	private static ArrayList<GalleryItem> items;
	private int currentIndex = -1;
	private int totalPages = 0;

	private static String ErrorMessage = "Error in opening gallery. Try again later.";
	private GalleryAdapter adapter;
	ImageButton closeBtn;
	private TextView text;
	private ViewPager viewPager;

	/**
	 * Closes the gallery when the error dialog shown for it is dismissed
	 */
	@Override
	public void onNotify(EventData event) {
		// Only a dialog whose description equals ErrorMessage closes the gallery. Other dialogs
		// that raise the same event are ignored.
		if (event.getEventName().equals(
				CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1)) {
			String description = (String) event.getProps("description");
			Logger.info(TAG, "Dialog heading is:" + description
					+ "error message is:" + ErrorMessage);
			if (CommonUtils.isValidString(description)) {
				if (description.equals(ErrorMessage)) {
					finish();
				}
			}
		}
	}

	/**
	 * Reuses the one static list instead of replacing it. Null clears it. Synchronized on the
	 * class to match the block in onCreate.
	 */
	public static synchronized void setItems(ArrayList<GalleryItem> passedItems) {
		if (items == null) {
			items = new ArrayList<GalleryItem>();
		} else {
			items.clear();
		}
		if (passedItems != null) {
			for (int i = 0; i < passedItems.size(); i++) {
				items.add(passedItems.get(i));
			}
		}
	}

	/**
	 * onCreate method will load all the images in the viewPager, or show an
	 * error dialog when there are no items
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the items check so the error dialog's button event still reaches
		// onNotify.
		RDConnectionManager.getInstance().addListener(
				CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);
		if (items != null && items.size() != 0) {
			Logger.info(TAG, "on create for gallery***************" + items);
			setContentView(R.layout.activity_gallery);

			viewPager = (ViewPager) findViewById(R.id.pager);
			closeBtn = (ImageButton) findViewById(R.id.closeGallery);

			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Intent i = getIntent();
			int position = i.getIntExtra("position", 0);
			String displayName = i.getStringExtra("displayName");
			if (!CommonUtils.isValidString(displayName)) {
				// Position is zero-based. For example, position 0 with 5 items gives "1 of 5".
				displayName = (position + 1) + " of " + items.size();
			}

			text = (TextView) findViewById(R.id.image_gallery_heading);

			text.setText(displayName);
			// Waits for any running setItems so the adapter and totalPages are built from the same
			// list contents.
			synchronized (GalleryActivity.class) {
				Logger.info(TAG, "waiting for set items to be finished");
				adapter = GalleryAdapter.getImageAdapter(items, this);
				totalPages = items.size();
			}
			PageListener pageListener = new PageListener();

			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(pageListener);
			viewPager.setCurrentItem(position);

			CommonUtils.setPageTransform(viewPager);
			final FrameLayout controlBar = (FrameLayout) findViewById(R.id.top_header_control_bar_viewer);
			// Keeps the header bar with the title and close button drawn above the pager.
			controlBar.bringToFront();
		} else {			
			CommonUtils.showValidationDialogue(GalleryActivity.this,
					getResources().getString(R.string.error_opening_gallery));
			setContentView(R.layout.activity_gallery);

		}
	}

	/**
	 * Page listener for gallery images. Tracks swipes and updates the
	 * activity title based on image index
	 * 
	 * 
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// currentIndex starts at -1, so the first selected page counts as slide_next.
			if (currentIndex < position) {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
						.getContext(), AnalyticsTrackerUtils.Feature.gallery,
						AnalyticsTrackerUtils.Action.slide_next, "gallery-"
								+ RDUserModel.getModel().getUserLocality());
			} else {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
						.getContext(), AnalyticsTrackerUtils.Feature.gallery,
						AnalyticsTrackerUtils.Action.slide_prev, "gallery-"
								+ RDUserModel.getModel().getUserLocality());
			}
			currentIndex = position;
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
					.getContext(), AnalyticsTrackerUtils.Feature.gallery,
					AnalyticsTrackerUtils.Action.viewed, "gallery-" + position + "-"
							+ RDUserModel.getModel().getUserLocality());
			Logger.info(TAG, "page selected " + position);
			// Shown one-based. Position 2 of 5 pages reads "3 of 5".
			String displayString = position + 1
					+ " of " + totalPages;

			text.setText(displayString);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list once the gallery closes, so a later gallery opened without
		// setItems shows the error dialog. A gallery recreated (e.g. on rotation) keeps its items.
		if (items != null && isFinishing())
			items.clear();
		GalleryAdapter.clearAdapter();
		if (GalleryAdapter.bm != null)
			GalleryAdapter.bm.recycle();
		System.gc();
	}

}
