package com.dralevan.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within VISIBLE_THRESHOLD items of its end.
 * After a request it waits until the item count grows before asking again; a shrinking count (a
 * reload) starts the paging over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;

	private LinearLayoutManager layoutManager;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = false;

	public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int totalItemCount = layoutManager.getItemCount();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

		if (totalItemCount < previousTotalItemCount) {
			currentPage = 0;
			loading = false;
		} else if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
		}
		if (!loading) {
			previousTotalItemCount = totalItemCount;
		}
		if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	/**
	 * Called once per page: page counts from 1, totalItemsCount is the number of items now listed.
	 */
	public abstract void onLoadMore(int page, int totalItemsCount);
}
