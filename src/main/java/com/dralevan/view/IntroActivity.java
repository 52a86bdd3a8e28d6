/*
 * Runs a three-page intro pager with a dot indicator and a NEXT/DONE label, and sends analytics
 * events on swipes, skips and finishing. Leaving the intro via swipe-out, NEXT on the last page or
 * skip goes through finishActivityAndMoveNext, and only when RDNewsModel already holds a current
 * LatLng; otherwise those actions do nothing beyond analytics. finishActivityAndMoveNext records
 * the "isIntroShown" property, starts SplashActivity and finishes this activity. A location
 * returned for request code 100 is stored on RDCategoriesModel and moves on at once.
 */
package com.dralevan.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.adapter.RDViewPager;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

public class IntroActivity extends BaseFragmentActivity implements Observer,
		View.OnClickListener {

	private static final String TAG = "IntroActivity";
	private RDViewPager viewPager = null;
	private ImageView pagerImage1, pagerImage2, pagerImage3;
	private TextView nextButton;
	/**
	 * Starts at -1 so any first selected page compares greater and is tracked as slide_next.
	 */
	private int currentPosition = -1;
	int numberOfViewPagerChildren = 3;
	/**
	 * Derived at construction in declaration order: 3 - 1 = 2, so numberOfViewPagerChildren must
	 * stay declared above it.
	 */
	int lastIndexOfViewPagerChildren = numberOfViewPagerChildren - 1;
	private boolean requestingSelfLocation = false;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private TextView skipScreen = null;
	private TextView gotoNext = null;
	IntroActivity instance = null;
	private String locationRequestId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		viewPager = (RDViewPager) findViewById(R.id.introPager);
		Logger.debug(TAG, "viewPager = +viewPager");
		pagerImage1 = (ImageView) findViewById(R.id.pagerImage1);
		pagerImage2 = (ImageView) findViewById(R.id.pagerImage2);
		pagerImage3 = (ImageView) findViewById(R.id.pagerImage3);
		// nextButton and gotoNext are both looked up by R.id.intro_next. nextButton gets the
		// NEXT/DONE text and gotoNext gets the click listener.
		nextButton = (TextView) findViewById(R.id.intro_next);
		skipScreen = (TextView) findViewById(R.id.skip_intro_screen);
		skipScreen.setOnClickListener(this);
		gotoNext = (TextView) findViewById(R.id.intro_next);
		gotoNext.setOnClickListener(this);
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Swiping past the start does nothing. Swiping past the last page acts like DONE, but only
		// when a current location is present.
		viewPager.setOnSwipeOutListener(new RDViewPager.OnSwipeOutListener() {

			@Override
			public void onSwipeOutAtStart() {

			}

			@Override
			public void onSwipeOutAtEnd() {
				if (RDNewsModel.getModel().getCurrentLatLong() != null) {
					finishActivityAndMoveNext();
				}
			}
		});
		instance = this;
	}

	/**
	 * Goes to the next intro page. On the last page the intro screen is
	 * closed if a current location is present.
	 */
	public void goToNextIntroScreen(View v) {
		Logger.debug(TAG, "Current Item = " + viewPager.getCurrentItem());
		// With the last index 2, item 1 advances to 2. On item 2 the screen closes only with a
		// location; otherwise the tap is ignored.
		if (viewPager.getCurrentItem() < lastIndexOfViewPagerChildren) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		} else if (RDNewsModel.getModel().getCurrentLatLong() != null) {
			finishActivityAndMoveNext();
			// Runs after finish() has been requested, since finish does not stop this method, so
			// the finish event is still tracked.
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.intro,
					AnalyticsTrackerUtils.Action.finish, "news-view");
		}

	}

	/**
	 * Close the intro screen if a current location is present
	 * 
	 */
	public synchronized void skipIntroScreens() {
		// Tracked even when no location exists and the screen stays open, tagged with the last
		// selected page, e.g. "skip-1".
		AnalyticsTrackerUtils
				.trackEvent(RDAppManager.getInstance().getContext(),
						AnalyticsTrackerUtils.Feature.intro,
						AnalyticsTrackerUtils.Action.clicked, "skip-"
								+ currentPosition);
		if (RDNewsModel.getModel().getCurrentLatLong() != null) {
			finishActivityAndMoveNext();
		}

	}

	/**
	 * Adapter for viewpager having three fragments to be shown inside
	 * 
	 * 
	 */
	class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position return the fragment based on its index
		 */
		@Override
		public Fragment getItem(int i) {
			// Builds a fresh IntroFragment on each call and passes the page index under
			// "FragmentPositionKey" for it to read.
			Fragment fragment = new IntroFragment();
			Bundle args = new Bundle();
			args.putInt("FragmentPositionKey", i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return numberOfViewPagerChildren;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Tags each view checked against an IntroFragment with that fragment's page index as a
			// side effect. The ownership answer still comes from the superclass.
			if (object instanceof IntroFragment) {
				Fragment fragment = (Fragment) object;
				int position = fragment.getArguments().getInt("FragmentPositionKey");
				view.setTag(position);
			}
			return super.isViewFromObject(view, object);
		}
	}

	public void finishActivityAndMoveNext() {
		Intent i = new Intent(IntroActivity.this, SplashActivity.class);
		// The property is written before SplashActivity starts.
		PropertiesDatabase.getInstance().addProperty("isIntroShown", "true");

		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "on activity result");
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK for request code 100, and only when both coordinate strings are
		// valid. A non-numeric coordinate makes the Double constructor throw
		// NumberFormatException.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Logger.info(TAG, "MyLocationActivity activity on result");
				String pointLat = data.getStringExtra("point_lat");
				String pointLong = data.getStringExtra("point_long");
				String address = data.getStringExtra("address");
				String locality = data.getStringExtra("locality");
				if (CommonUtils.isValidString(pointLat)
						&& CommonUtils.isValidString(pointLong)) {
					RDCategoriesModel model = RDCategoriesModel.getModel();
					model.setCurrentAddress(address);
					model.setCurrentLatLong(new LatLng(
							new Double(pointLat).doubleValue(), new Double(
									pointLong).doubleValue()));
					model.setCurrentLocality(locality);
					AnalyticsTrackerUtils.trackEvent(
							RDAppManager.getInstance().getContext(),
							AnalyticsTrackerUtils.Feature.intro,
							AnalyticsTrackerUtils.Action.finish,
							"news-onresult-view");
					finishActivityAndMoveNext();
				}
			}
		}
	}

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The analytics label uses the previous position before it is updated. For example,
			// swiping from page 0 to 1 sends slide_next with "position-0", and the first selection
			// sends "position--1".
			if (position > currentPosition) {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
						.getContext(), AnalyticsTrackerUtils.Feature.intro,
						AnalyticsTrackerUtils.Action.slide_next, "position-"
								+ currentPosition);
			} else {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance()
						.getContext(), AnalyticsTrackerUtils.Feature.intro,
						AnalyticsTrackerUtils.Action.slide_prev, "position-"
								+ currentPosition);
			}
			currentPosition = position;
			// Decodes the dot bitmaps again on every selection and highlights the dot for the
			// selected page. Only page 2 shows "DONE". Positions outside 0 to 2 leave the
			// indicator unchanged.
			switch (position) {

			case 0:
				pagerImage1.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot_selected));
				pagerImage2.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				pagerImage3.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				nextButton.setText("NEXT");
				break;

			case 1:
				pagerImage1.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				pagerImage2.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot_selected));
				pagerImage3.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				nextButton.setText("NEXT");
				break;

			case 2:
				pagerImage1.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				pagerImage2.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot));
				pagerImage3.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dot_selected));
				nextButton.setText("DONE");
				break;

			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Only logs scroll progress together with the last selected position.
			Logger.debug(TAG, "position : " + position + " : " + positionOffset
					+ " : " + positionOffsetPixels + " :" + currentPosition);
		}
	}

	@Override
	public void onNotify(EventData event) {
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this activity as listener, so they are told apart by view id.
		switch (v.getId()) {
		case R.id.skip_intro_screen:
			skipIntroScreens();
			break;
		case R.id.intro_next:
			goToNextIntroScreen(v);
			break;

		default:
			break;
		}

	}
}
