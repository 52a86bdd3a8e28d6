package com.dralevan.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDLinkedChecklistModel;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The checklist of the feed that the host screen shows (its "itemId" extra): one check box per
 * RDLinkedChecklistModel item of that feed, labelled by the item's "name" and ticked when its
 * "checked" is "true". The boxes follow the model while the view is attached; the user's ticks
 * are kept until submitted.
 */
public class RDChecklistView extends LinearLayout implements Observer {

    private static final String TAG = "RDChecklistView";

    private String feedId;
    private ArrayList<RDItem> items = new ArrayList<>();
    private final HashMap<String, Boolean> ticks = new HashMap<>();

    public RDChecklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        feedId = ((Activity) getContext()).getIntent().getStringExtra("itemId");
        RDLinkedChecklistModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        showItems();
        // Items not cached yet are asked for; they come back through MODEL_CHANGE.
        if (items.isEmpty() && feedId != null) {
            RDLinkedChecklistModel.getModel().getLinkedChecklist(feedId, "FEED");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        RDLinkedChecklistModel.getModel().removeListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onNotify(EventData data) {
        if (data.getEventName() == CommonConstants.ALL_EVENTS.MODEL_CHANGE) {
            post(new Runnable() {
                @Override
                public void run() {
                    showItems();
                }
            });
        }
    }

    private void showItems() {
        removeAllViews();
        items = feedId != null ? RDLinkedChecklistModel.getModel().getFeedChecklistItems(feedId) : new ArrayList<RDItem>();
        Logger.debug(TAG, "showItems : " + feedId + " : " + items.size());
        for (final RDItem item : items) {
            CheckBox box = new CheckBox(getContext());
            box.setText(item.getValueString("name"));
            box.setChecked(isTicked(item));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ticks.put(item.getItemId(), isChecked);
                }
            });
            addView(box);
        }
    }

    private boolean isTicked(RDItem item) {
        Boolean tick = ticks.get(item.getItemId());
        return tick != null ? tick : "true".equals(item.getValueString("checked"));
    }

    /**
     * True when every entry is ticked (also when the feed has no checklist).
     */
    public boolean cansubmit() {
        for (RDItem item : items) {
            if (!isTicked(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the ids of the ticked entries for the feed with updateNewsFeedState; unless isDraft,
     * the feed is resubmitted (state RESUBMITTED) with them. Returns false and sends nothing when
     * no feed is known or a resubmit finds an unticked entry.
     */
    public boolean submitAllChecklist(boolean isDraft) {
        if (feedId == null || (!isDraft && !cansubmit())) {
            return false;
        }
        StringBuilder ticked = new StringBuilder();
        for (RDItem item : items) {
            if (isTicked(item)) {
                ticked.append(ticked.length() > 0 ? "," : "").append(item.getItemId());
            }
        }
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsFeedState");
        rdm.setRDMProperty("feedId", feedId);
        rdm.setRDMProperty("checklist", ticked.toString());
        if (!isDraft) {
            rdm.setRDMProperty("state", RDNewsFeedModel.FEED_STATE.RESUBMITTED.name());
        }
        RDConnectionManager.getInstance().sendRDM(rdm);
        return true;
    }
}
