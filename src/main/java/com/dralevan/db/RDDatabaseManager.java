/*
 * Lazily created singleton in front of RDDatabaseHelper that turns RDItem objects into the JSON
 * strings the helper stores, filed under each item's id and model name, and parses them back when
 * reading.
 */
package com.dralevan.db;

import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;

import java.util.ArrayList;

public class RDDatabaseManager {
	private static final String TAG = "RDDatabaseManager";

	private static RDDatabaseManager instance;
	private RDDatabaseHelper dbHelper;

	// Singleton class
	private RDDatabaseManager() {
		Logger.debug(TAG, "Creating RDDatabaseManager");
		// The application context must already be set in RDAppManager before the first getInstance
		// call, because the helper opens the database at once.
		dbHelper = new RDDatabaseHelper(RDAppManager.getInstance().getContext());
	}

	public static RDDatabaseManager getInstance() {
		if (instance == null) {
			synchronized (RDDatabaseManager.class) {
				if (instance == null) {
					instance = new RDDatabaseManager();
				}
			}
		}
		return instance;
	}

	public void addUpdateItem(RDItem item) {
		dbHelper.addUpdateitem(item.getItemId(), item.getModelName(), item.toJson());
	}

	/**
	 * Items are written one at a time, each with its own statement, in list order.
	 */
	public void addUpdateItem(ArrayList<RDItem> items) {
		for (int i = 0; i < items.size(); i++) {
			addUpdateItem(items.get(i));
		}
	}

	public void deleteItem(String itemId, String modelName) {
		dbHelper.deleteItem(itemId, modelName);
	}

	public void deleteAllItems(String modelName) {
		dbHelper.deleteAllItems(modelName);
	}

	public RDItem getItem(String itemId, String modelName) {
		String value = dbHelper.getItem(itemId, modelName);
		// A missing row, or a read failure that the helper has logged, comes back as null.
		return value != null ? RDItem.getItemFromJsonString(value) : null;
	}

	public ArrayList<RDItem> getAllItem(String modelName) {
		ArrayList<RDItem> items = new ArrayList<RDItem>();
		ArrayList<String> value = dbHelper.getAllItem(modelName);
		// Each stored string is parsed in table order, and whatever the parser returns is added to
		// the list unchanged.
		for (int i = 0; value != null && i < value.size(); i++) {
			RDItem item = RDItem.getItemFromJsonString(value.get(i));
			items.add(item);
		}
		return items;
	}
}
