/*
 * Builds a home-style page of sections, one for each home-page category that has news, on a
 * fragment whose own category decides whether a list or a no-data page is shown. setupNewsContent
 * walks the comma-separated category list from RDCategoriesModel and adds each category that has
 * news to cats. It then creates the adapter, passes it the grown list, or, when no category was
 * added, refreshes each section's news. It runs when the view is built, after setCategoryId, and
 * when the news model reports MODEL_CHANGE.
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
import com.dralevan.adapter.RDHomePageViewRecyclerAdapter;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to RDNewsModel from construction until onDestroy, which outlasts any single view of the
 * fragment.
 */
public class RDNewsMixedFragment extends RDFragment implements Observer {
    /**
     * Kept across view re-creation. Entries are only added, and the contains check stops
     * duplicates, until setCategoryId starts a new list.
     */
    private ArrayList<RDItem> cats = new ArrayList<>();
    private static final String TAG = "RDNewsMixedFragment";
    private static final String TAB_POSITION = "tab_position";
    private RecyclerView recyclerView;
    /**
     * Kept with the fragment after onDestroyView, so a rebuilt view can reuse it; setCategoryId
     * sets it back to null.
     */
    private RDHomePageViewRecyclerAdapter adapter;
    /**
     * Null until onCreateView or setCategoryId sets it.
     */
    private Integer categoryId;
    private TextView noItemMessage;

    /**
     * Only appears in the trace log and stays 0.
     */
    private Integer initialcategoryId = 0;

    @Override
    public Integer getCategoryId() {
        return categoryId;
    }

    @Override
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
        // Another category set (e.g. after a language switch): the sections are built anew.
        cats = new ArrayList<>();
        adapter = null;
        // Without a list (the no-data page of category -1) there is nothing to build.
        if (recyclerView != null) {
            setupNewsContent();
        }
    }

    public RDNewsMixedFragment() {
        super();
        // Registered at construction, so MODEL_CHANGE can arrive before any view exists. onNotify
        // skips work while adapter is null. onDestroy removes it.
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
    }

    /**
     * The id is kept in the arguments and read back in onCreateView each time a view is built.
     */
    public static RDNewsMixedFragment newInstance(int categoryId) {
        RDNewsMixedFragment fragment = new RDNewsMixedFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The id from the arguments replaces any one set earlier by setCategoryId.
        categoryId = getArguments().getInt(TAB_POSITION);
        Logger.error(TAG, "TRACE : onCreateView " + categoryId + " : " + initialcategoryId);
        // Added for each view and removed only in onDestroy. onNotify acts only on MODEL_CHANGE
        // from the news model.
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_UPDATED, this);

        View v;
        if (categoryId.intValue() == -1) {
            v = inflater.inflate(R.layout.inflat_no_data, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_list_view, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
            noItemMessage = (TextView) v.findViewById(R.id.no_news_message);
            // Replaced by a new layout manager when setupNewsContent creates the adapter for the
            // first time.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // A view made again for this fragment shows the sections it already has.
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }

            setupNewsContent();
        }


        return v;
    }

    private void setupNewsContent() {
        // True only when this pass finds a category with news that is not yet in cats.
        boolean gotNewCategories = false;
        // When this is null, no section is added, and the code below only refreshes the sections
        // already present.
        String topCats = RDCategoriesModel.getModel().getHomePageCategories();
        Logger.error(TAG, "TRACE : onCreateView " + topCats);

        if (topCats != null) {
            String[] topCatsArray = topCats.split(",");
            // Example: with "3,8" where only category 8 has news, cats gains 8 and
            // gotNewCategories becomes true. A later pass in which 3 also has news adds 3. A pass
            // that adds nothing refreshes both sections.
            for (int i = 0; i < topCatsArray.length; i++) {
                RDItem cat = RDCategoriesModel.getModel().getItem(topCatsArray[i]);
                if (cat != null) {
                    // Only whether any news come back matters here. The 4 and null arguments are
                    // the same as in the refresh below.
                    List<RDItem> news = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(cat.getItemId()), 4, null);
                    if (news != null && news.size() > 0) {
                        // Relies on whatever equality RDItem defines to keep a category from being
                        // listed twice.
                        if (!cats.contains(cat)) {
                            cats.add(cat);
                            gotNewCategories = true;
                        }
                    }
                }
            }
        }


        if (gotNewCategories) {
            if (cats != null && cats.size() > 0) {
                // The first build creates the adapter over cats and gives the list a fresh layout
                // manager.
                if (adapter == null) {
                    adapter = new RDHomePageViewRecyclerAdapter(cats, MainActivity.getInstance());
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HomePageActivity.getInstance());
                    recyclerView.setLayoutManager(linearLayoutManager);
                } else {
                    // An existing adapter gets the list after the new categories have been added.
                    adapter.updateData(cats);
                }
            }
        } else {
            // When no category was added, each section already present gets its latest news, keyed
            // by the category's item id.
            if (cats != null && cats.size() > 0) {
                if (adapter != null) {
                    for (int i = 0; i < cats.size(); i++) {
                        RDItem cat = cats.get(i);
                        if (cat != null) {
                            ArrayList<RDItem> news = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(cat.getItemId()), 4, null);
                            if (news != null && news.size() > 0) {
                                adapter.updateNewsData(cat.getItemId(), news);
                            }
                        }
                    }
                }
            }
        }
        // The empty message depends on this fragment's own category news, not on cats. It is set
        // at every build, so news that come after the view or after a new category replace it.
        if (recyclerView != null) {
            // Uses the single-argument lookup on this fragment's own category, unlike the
            // per-section lookups above.
            ArrayList<RDItem> items = RDNewsModel.getModel().getNewsByCategory(categoryId);
            if (items == null || items.size() == 0) {
                noItemMessage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noItemMessage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes both the MODEL_CHANGE listener from construction and the NEWS_UPDATED listener
        // added with the view.
        super.onDestroy();
        RDNewsModel.getModel().removeAllObjectListeners(this);
    }

    @Override
    public void onNotify(EventData data) {
        // The event must be MODEL_CHANGE and must name the news model; any other model's change is
        // ignored.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && data.getModelName().equals(RDNewsModel.getModel().modelName)) {
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adds the sections of categories whose news came in and refreshes the others.
                    if (recyclerView != null) {
                        setupNewsContent();
                    }
                }
            });
        }
    }
}
