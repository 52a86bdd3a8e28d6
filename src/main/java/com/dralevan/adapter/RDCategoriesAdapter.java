/*
 * Shows categories as a two-level expandable list. Each group is a header RDItem from the header
 * list, and its children are looked up in the child map under the header's id converted with
 * CommonUtils.getInteger. getGroupView shows the expand icon only for groups that have children
 * and tags it with the group position. onClick reads that tag to toggle the group on the
 * ExpandableListView passed to setExpandableView. getCategoryId turns a clicked child back into
 * its numeric category id.
 */
package com.dralevan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.model.RDItem;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RDCategoriesAdapter extends BaseExpandableListAdapter  implements View.OnClickListener{

	private static final String TAG = "RDCategoriesAdapter";
	private Context _context;
	private List<RDItem> _listDataHeader; // header titles

	/**
	 * Child lists keyed by the integer form of a header item's id; a header with no entry here
	 * counts as having no children.
	 */
	private HashMap<Integer, ArrayList<RDItem>> _listDataChild;
	private Activity activity;
	/**
	 * onClick needs this to expand or collapse a group, so setExpandableView must be called before
	 * any expand icon is tapped.
	 */
	private ExpandableListView expListView ;  
	
	public RDCategoriesAdapter(Context context, List<RDItem> listDataHeader,
			HashMap<Integer, ArrayList<RDItem>> listChildData, Activity _activity) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		activity = _activity;
	}
	
	public void setExpandableView(ExpandableListView expListView)
	{
		this.expListView = expListView;
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		RDItem headerItem = (RDItem) this.getGroup(groupPosition);	
		
		// Finds the header's children by its converted id, then indexes that list by the child
		// position.
		ArrayList<RDItem> items = this._listDataChild.get(CommonUtils.getInteger(headerItem.getItemId()));
		return items.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		RDItem itemObj = (RDItem) getChild(groupPosition, childPosition);
		String childText = itemObj.getValueString("name");

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated only when no recycled view is offered; in both cases the name
			// text is rewritten below.
			convertView = infalInflater.inflate(R.layout.inflat_category_item,
					null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.catetoryName);

		txtListChild.setText(childText);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		RDItem headerItem = (RDItem) this.getGroup(groupPosition);	
		
		ArrayList<RDItem> items = this._listDataChild.get(CommonUtils.getInteger(headerItem.getItemId()));
		
		// A header missing from the map yields zero children instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RDItem headerItem  = (RDItem) getGroup(groupPosition);
		
		String headerName = headerItem.getValueString("name");
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.inflat_category_group, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		ImageView expandListButton = (ImageView) convertView.findViewById(R.id.expandList);
		
		// Childless groups get a hidden icon. Otherwise the icon's tag holds the group position
		// that onClick reads back, so a tag of 2 toggles the third group.
		if(getChildrenCount(groupPosition) == 0)
		{
			expandListButton.setVisibility(View.INVISIBLE);
		}else
		{
			expandListButton.setVisibility(View.VISIBLE);
			expandListButton.setOnClickListener(this);
			expandListButton.setTag(groupPosition);
		}
		
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerName);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Integer getCategoryId(int groupPosition, int childPosition)
	{
		RDItem item = (RDItem) getChild(groupPosition, childPosition);
		// Returns null when there is no child item, else the child's id as an Integer.
		return item != null ? CommonUtils.getInteger(item.getItemId()) : null;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "Inside onClick : " + v.getParent() + " : " + v.getTag());
		
		// The tag was set to the group position in getGroupView.
		Integer groupPosition = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.expandList:
			ImageView imageView = (ImageView) v;
			// An expanded group is collapsed and given the plus icon, and a collapsed one is
			// expanded and given the minus icon, so the icon shows the next action.
			if(expListView.isGroupExpanded(groupPosition))
			{
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
				expListView.collapseGroup(groupPosition);
			}else
			{
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.minus));
				expListView.expandGroup(groupPosition);
			}
		break;

		default:
			break;
		}
	}
}
