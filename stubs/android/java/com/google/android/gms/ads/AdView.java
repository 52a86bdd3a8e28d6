// Stand-in for Google Mobile Ads (AdView): an empty view (no ad server here) that records the
// requests it is asked to load; read them with getLoadedRequests().
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdView extends View {

	private final List<AdRequest> loadedRequests = new ArrayList<AdRequest>();

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loadedRequests.add(request);
	}

	/** There is no ad to show, so wrap_content gives an empty (0 x 0) view; fixed sizes are kept. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	public List<AdRequest> getLoadedRequests() {
		return new ArrayList<AdRequest>(loadedRequests);
	}
}
