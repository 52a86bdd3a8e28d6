/*
 * Shows one category's news in a RecyclerView, or a no-data layout when the category is -1.
 * onCreateView reads the category from the arguments, builds the list from items already held by
 * RDNewsModel and registers for NEWS_UPDATED. Scrolling near the end asks the model for more.
 * onNotify then re-reads the category on the UI thread, passes the items to the adapter and
 * switches between the list and the empty message. setCategoryId lets the host point an existing
 * page at another category without rebuilding its view.
 */
package com.dralevan.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.adapter.RDNewsListingRecyclerAdapter;
import com.dralevan.adapter.RDNewsRecyclerAdapter;
import com.dralevan.adapter.RDNewsWithDescRecyclerAdapter;
import com.dralevan.adapter.RDRecyclerAdapter;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

/**
 * Lists the news for one category. The category id passed to newInstance is kept under the
 * "tab_position" argument, and the news_page_style string resource picks the adapter.
 */
public class RDNewsListFragment extends RDFragment {

    private static final String TAG = "RDNewsListFragment";
    private static final String TAB_POSITION = "tab_position";
    private RecyclerView recyclerView;
    private RDRecyclerAdapter adapter;
    /**
     * Boxed, so getCategoryId returns null until onCreateView or setCategoryId has set it.
     */
    private Integer categoryId;

    /**
     * Only appears in the trace log; nothing in this class changes it from 0.
     */
    private Integer initialcategoryId = 0;
    /**
     * Shown in place of the list when the category has no news; stays null on the -1 page.
     */
    private TextView noItemMessage;

    @Override
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Only the adapter data changes here. The empty message keeps its visibility until the next
     * NEWS_UPDATED, because onNotify re-reads the categoryId field this sets.
     */
    @Override
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
        // May be null when the model has nothing for the category; it is passed to the adapter as
        // is.
        ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(categoryId);
        // A page made for category -1 has no adapter and keeps its no-data layout.
        if (adapter != null) {
            adapter.updateData(items);
        }
    }

    /**
     * The id lives in the arguments, so it survives re-creation of the fragment and is read back
     * every time a view is built.
     */
    public static RDNewsListFragment newInstance(int categoryId) {
        RDNewsListFragment fragment = new RDNewsListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces any id that setCategoryId stored before the view existed with the one from the
        // arguments.
        categoryId = getArguments().getInt(TAB_POSITION);
        Logger.error(TAG, "TRACE : onCreateView " + categoryId + " : " + initialcategoryId);
        // Registered on every onCreateView and removed in onDestroyView. onNotify then refreshes
        // the list from the model.
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_UPDATED, this);

        ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(categoryId);
        View v;
        if (categoryId.intValue() == -1) {
            v = inflater.inflate(R.layout.inflat_no_data, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_list_view, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
            noItemMessage = (TextView) v.findViewById(R.id.no_news_message);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Any value other than TILES and TILES_WITH_DESC falls back to the listing adapter.
            // That adapter also gets the category as a string, so category 7 becomes "7".
            String newsPageStyle = getResources().getString(R.string.news_page_style);
            if ("TILES".equals(newsPageStyle)) {
                adapter = new RDNewsRecyclerAdapter(items, MainActivity.getInstance());
            } else if ("TILES_WITH_DESC".equals(newsPageStyle)) {
                adapter = new RDNewsWithDescRecyclerAdapter(items, MainActivity.getInstance());
            } else {
                adapter = new RDNewsListingRecyclerAdapter(items, getActivity());
                ((RDNewsListingRecyclerAdapter) adapter).setCat("" + categoryId);
            }
            recyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The scroll listener reads positions from this layout manager, so it must be the
            // manager set on the list just above.
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The current item count serves as the offset for the next page of this list's
                    // category. New items reach the list through NEWS_UPDATED.
                    RDNewsModel.getModel().requestNews(false, false, false, true, totalItemsCount, "" + categoryId);
                }
            });
            // A null list and an empty list both show the message and hide the list.
            if (items == null || items.size() == 0) {
                noItemMessage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noItemMessage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next onCreateView.
        RDNewsModel.getModel().removeAllObjectListeners(this);
    }

    @Override
    public void onNotify(EventData data) {
        // Other events are ignored. The view work is posted to the UI thread because views may
        // only be touched there.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_UPDATED)) {
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The no-data layout of category -1 has no list or message to update.
                    if (recyclerView == null) {
                        return;
                    }
                    ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(categoryId);
                    if (items == null || items.size() == 0) {
                        noItemMessage.setVisibility(View.VISIBLE);
                        noItemMessage.setText(noItemMessage.getText());
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noItemMessage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // Checked so that a notification can never reach an adapter that was never
                    // created.
                    if (adapter != null) {
                        adapter.updateData(items);
                    }
                }
            });
        }
    }
}
