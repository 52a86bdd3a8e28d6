/*
 * Supplies one fragment per news category to a view pager that keeps fragment state. getItem
 * builds a mixed-layout fragment for the first page when a resource flag enables it and a list
 * fragment otherwise, passing the category id or -1 for a null slot. It remembers each fragment by
 * position. updateItems swaps in a new category array, pushes changed ids into fragments already
 * made, then refreshes the pager; getCount and getPageTitle read the current array.
 */
package com.dralevan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;
import com.dralevan.utils.CommonUtils;
import com.dralevan.view.RDFragment;
import com.dralevan.view.RDNewsListFragment;
import com.dralevan.view.RDNewsMixedFragment;

import java.util.Arrays;

public class RDNewsPagerAdapter extends FragmentStatePagerAdapter
{

	/********************************************/
	/**************** CONSTANTS **************/

	/**************** Class Specific CONSTANTS **************/
	private static final String TAG = "RDNewsPagerAdapter";


	/********************************************/
	/*********** PRIVATE CLASS MEMBERS *********/

	private RDItem[] categories;

	/**
	 * Remembers the fragment made for each position so updateItems can retarget it. getItem stores
	 * by position and grows the array for positions from 20 on.
	 */
	private RDFragment[] newsFragements = new RDFragment[20];

	/****************************************************/
	/*********** SETTERS / GETTERS / Constructors *********/

	public RDNewsPagerAdapter(FragmentManager fm, RDItem[] _categories)
	{
		super(fm);
		this.categories = _categories;
	}

	/*********************************************************/
	/********* Overridden Methods Of FragmentStatePagerAdapter **********/

	@Override
	public Fragment getItem(int position)
	{
		Logger.error(TAG, "ROBIN : ===========================>  " + position);
		RDItem item = this.categories[position];
		RDFragment fragment;
		// The flag is read from resources on each call and only affects position 0.
		boolean enablemixedHomePage = RDAppManager.getInstance().getContext().getResources().getBoolean(R.bool.enable_mixed_home_page_layout);
		if (position == 0 && enablemixedHomePage) {
			if (item != null) {
				fragment = RDNewsMixedFragment.newInstance(CommonUtils.getInteger(item.getItemId()));
			} else {
				fragment = RDNewsMixedFragment.newInstance(-1);
			}
		} else if (item != null) {
			fragment = RDNewsListFragment.newInstance(CommonUtils.getInteger(item.getItemId()));
		} else {
			fragment = RDNewsListFragment.newInstance(-1);
		}
		Logger.debug(TAG, "ROBIN : Inside getItem : Adding .... " + position + " : " + fragment);
		// For position 25 with 20 slots, the copy has 26, keeping earlier entries and leaving
		// slots 20 to 24 null.
		if (position >= newsFragements.length) {
			newsFragements = Arrays.copyOf(newsFragements, position + 1);
		}
		newsFragements[position] = fragment;

		return fragment;
	}

	public void updateItems(RDItem[] _categories)
	{
		Logger.error(TAG, "ROBIN : ===========================>  " + _categories.length + " : " + newsFragements.length);
		this.categories = _categories;
		// Only indices present in both arrays are visited, so extra new categories are left to
		// getItem and remembered fragments past the new length are not touched.
		for (int i = 0; i < this.categories.length && i < newsFragements.length; i++) {
			RDItem catItem = this.categories[i];
			RDFragment fragment = newsFragements[i];
			Logger.error(TAG, "ROBIN : Inside getItem : Adding .... " + i + " : " + fragment);
			if (fragment != null) {
				Integer currentCat = fragment.getCategoryId();
				// A null category maps to -1, the same id getItem gives such a slot, so it
				// compares equal for a fragment made for it.
				Integer newCat = catItem != null ? CommonUtils.getInteger(catItem.getItemId()) : Integer.valueOf(-1);

				Logger.error(TAG, "ROBIN : ===========================>  " + currentCat + " : " + newCat);
				// Fragments whose id already matches are left alone; a changed one is retargeted
				// in place rather than replaced.
				if (!currentCat.equals(newCat)) {
					Logger.debug(TAG, "ROBIN : +++++++++++++++++++++ Setting Category  " + currentCat + " to " + newCat);
					fragment.setCategoryId(newCat);
				}
			}


		}
		// Refreshes page count and titles for the new array.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return this.categories.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		RDItem item = this.categories[position];
		String title;
		if (item != null) {
			String name = item.getValueString("name");
			// toUpperCase uses the device's default locale; a null slot gets an empty title
			// instead.
			title = name.toUpperCase();
		} else {
			title = "";
		}
		return title;
	}

}
