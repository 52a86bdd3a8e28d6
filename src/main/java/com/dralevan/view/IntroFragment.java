package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.Logger;

/**
 * One intro page: the title and text for the page index in the "FragmentPositionKey" argument.
 * The intro can only be left once a location is known, so the last page also offers the place
 * picker, whose result IntroActivity handles (request code 100).
 */
public class IntroFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "IntroFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int position = getArguments().getInt("FragmentPositionKey");
		Logger.debug(TAG, "onCreateView : " + position);
		String[] titles = getResources().getStringArray(R.array.intro_titles);
		View v = inflater.inflate(R.layout.fragment_intro, container, false);
		((TextView) v.findViewById(R.id.intro_title)).setText(titles[position]);
		((TextView) v.findViewById(R.id.intro_text)).setText(getResources().getStringArray(R.array.intro_texts)[position]);
		if (position == titles.length - 1) {
			View pickLocation = v.findViewById(R.id.intro_pick_location);
			pickLocation.setVisibility(View.VISIBLE);
			pickLocation.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), PickPlaceActivity.class);
		intent.putExtra("hasSlider", false);
		// Started from the activity, not the fragment, so the result keeps request code 100.
		getActivity().startActivityForResult(intent, 100);
	}
}
