package com.dralevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevan.model.RDItem;

import java.util.List;

/**
 * Base for the news adapters. Row views register the adapter itself as their click listener.
 */
public abstract class RDRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Implement to add the data in Recycler Adapter.
     * @param items
     */
    public abstract void updateData(List<RDItem> items);
}
