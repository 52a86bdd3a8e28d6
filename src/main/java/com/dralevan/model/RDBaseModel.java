package com.dralevan.model;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.common.RDAppManager;
import com.dralevan.db.RDDatabaseManager;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base of the model singletons. A model holds the RDItems of one kind, keyed by item id, and keeps
 * them in the database table named after modelName. It consumes the server RDMs whose action is in
 * rdmAction: each row becomes an item that is added, merged into the item with the same id, or
 * removed (mode "delete"); then MODEL_ADD / MODEL_UPDATE / MODEL_REMOVE go out per item and one
 * MODEL_CHANGE per message. Model-level string attributes are kept in the preferences.
 */
public abstract class RDBaseModel extends EventsManager {

	private static final String TAG = "RDBaseModel";

	public String modelName;
	/** The live list; getItems() returns it. Changes to it are made under MUTEXOBJECT. */
	public ArrayList<RDItem> items = new ArrayList<RDItem>();
	protected ArrayList<String> rdmAction = new ArrayList<String>();
	protected final Object MUTEXOBJECT = new Object();
	/** Set once the stored items are in the list, just before PERSISTENCE_RETRIEVED goes out. */
	protected volatile boolean loadedPersistence = false;

	private HashMap<String, String> attributes = null;
	private final Object rdmOrder = new Object();
	private boolean lostConnection = false;

	/**
	 * Computes the client-local values of an item (URLs, lists, maps). Runs for every item that
	 * comes in or is loaded, since only server props are stored.
	 */
	public abstract void attachProps(RDItem item);

	/**
	 * Runs after a batch of items was inserted or updated.
	 */
	public void applyPostInsert() {
	}

	/**
	 * Asks the server again for the model's data; called when the connection comes back.
	 */
	public void refreshModelData() {
	}

	/**
	 * Runs after initialize(). The stored items are read on the app's looper thread, because
	 * attachProps may fetch from the network (the user's avatar); PERSISTENCE_RETRIEVED,
	 * MODEL_RELOAD and, when items were found, MODEL_CHANGE follow from that thread.
	 */
	public void initializeCommon() {
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RECEIVED, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE, this);
		addListener(CommonConstants.ALL_EVENTS.MODEL_READY, this);
		addListener(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED, this);
		RDAppManager.getInstance().getLooperExecutor().execute(new Runnable() {
			@Override
			public void run() {
				loadPersistence();
			}
		});
	}

	private void loadPersistence() {
		ArrayList<RDItem> stored = RDDatabaseManager.getInstance().getAllItem(modelName);
		int loaded = 0;
		synchronized (MUTEXOBJECT) {
			for (int i = 0; i < stored.size(); i++) {
				RDItem item = stored.get(i);
				// An unreadable row comes back null; an item the server sent meanwhile is newer.
				if (item != null && getItem(item.getItemId()) == null) {
					attachProps(item);
					items.add(item);
					loaded++;
				}
			}
			loadedPersistence = true;
		}
		Logger.debug(TAG, modelName + " : loaded from persistence : " + loaded);
		if (loaded > 0) {
			applyPostInsert();
		}
		dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED, modelName));
		dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_RELOAD, modelName));
		if (loaded > 0) {
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName));
		}
	}

	/**
	 * Subclasses call this first, so an RDM's items are in the model, stored and announced
	 * before their own handling runs.
	 */
	@Override
	public void onNotify(EventData data) {
		CommonConstants.ALL_EVENTS event = data.getEventName();
		if (event == CommonConstants.ALL_EVENTS.RDM_RECEIVED) {
			if (data.getRdm() != null && rdmAction.contains(data.getRdmAction())) {
				// One RDM at a time (replies come on several threads): its item events go out
				// before the next RDM changes the items.
				synchronized (rdmOrder) {
					processRDM(data.getRdm());
				}
			}
		} else if (event == CommonConstants.ALL_EVENTS.LOGIN_SUCCESS) {
			// The models fetch their data on MODEL_READY.
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_READY, modelName));
		} else if (event == CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE) {
			RDConnectionManager.CONNECTION_STATE state = RDConnectionManager.getInstance().getConnectionState();
			if (state == RDConnectionManager.CONNECTION_STATE.CONNECTED && lostConnection) {
				refreshModelData();
			}
			lostConnection = state == RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED;
		}
	}

	private void processRDM(RDM rdm) {
		boolean delete = rdm.getMode() == RDM.MODE.DELETE;
		String[] ids = rdm.getAllRows();
		ArrayList<RDItem> changed = new ArrayList<RDItem>();
		ArrayList<EventData> events = new ArrayList<EventData>();
		synchronized (MUTEXOBJECT) {
			for (int i = 0; i < ids.length; i++) {
				if (delete) {
					RDItem current = getItem(ids[i]);
					if (current != null) {
						items.remove(current);
						events.add(new EventData(CommonConstants.ALL_EVENTS.MODEL_REMOVE, modelName, current));
					}
				} else {
					EventData added = putItem(itemFromRow(rdm, ids[i]), rdm, items.size());
					changed.add(added.getAddedItem());
					events.add(added);
				}
			}
		}
		if (delete) {
			for (int i = 0; i < ids.length; i++) {
				RDDatabaseManager.getInstance().deleteItem(ids[i], modelName);
			}
		} else {
			RDDatabaseManager.getInstance().addUpdateItem(changed);
			applyPostInsert();
		}
		Logger.debug(TAG, modelName + " : " + rdm.getAction() + " : " + rdm.getMode() + " : " + ids.length + " rows");
		for (int i = 0; i < events.size(); i++) {
			dispatchEvent(events.get(i));
		}
		dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName));
	}

	/**
	 * Adds the item at index, or merges its props into the model's item with the same id, so
	 * references held elsewhere stay current. Called under MUTEXOBJECT. Returns the event to send.
	 */
	private EventData putItem(RDItem item, RDM rdm, int index) {
		RDItem current = getItem(item.getItemId());
		if (current != null) {
			current.getProps().putAll(item.getProps());
		}
		RDItem target = current != null ? current : item;
		if (rdm != null) {
			copyAttributes(rdm, target);
		}
		attachProps(target);
		if (current != null) {
			return new EventData(CommonConstants.ALL_EVENTS.MODEL_UPDATE, modelName, current);
		}
		items.add(Math.min(index, items.size()), item);
		return new EventData(CommonConstants.ALL_EVENTS.MODEL_ADD, modelName, item);
	}

	private RDItem itemFromRow(RDM rdm, String id) {
		return new RDItem(id, modelName, new Hashtable<String, Object>(rdm.getRowValues(id)));
	}

	// The message's root attributes (partner, newsId, ...) become attributes of the item.
	private void copyAttributes(RDM rdm, RDItem item) {
		String[] keys = rdm.getAllRDMAttribute();
		for (int i = 0; i < keys.length; i++) {
			item.setAttribute(keys[i], rdm.getRDMAttribute(keys[i]));
		}
	}

	/**
	 * Items of an RDM that are not put into the model, e.g. inline replies or similar news.
	 * A null RDM gives an empty list.
	 */
	public ArrayList<RDItem> getItemsFromRDM(RDM rdm) {
		ArrayList<RDItem> rdmItems = new ArrayList<RDItem>();
		if (rdm != null) {
			String[] ids = rdm.getAllRows();
			for (int i = 0; i < ids.length; i++) {
				RDItem item = itemFromRow(rdm, ids[i]);
				copyAttributes(rdm, item);
				attachProps(item);
				rdmItems.add(item);
			}
		}
		return rdmItems;
	}

	/**
	 * Inserts the items from index on, or merges them into the items with the same ids; persist
	 * stores them, notify sends the per-item events and MODEL_CHANGE.
	 */
	public void createOrUpdateModelItem(ArrayList<RDItem> newItems, boolean persist, boolean notify, int index) {
		ArrayList<RDItem> changed = new ArrayList<RDItem>();
		ArrayList<EventData> events = new ArrayList<EventData>();
		synchronized (MUTEXOBJECT) {
			for (int i = 0; i < newItems.size(); i++) {
				EventData added = putItem(newItems.get(i), null, index + i);
				changed.add(added.getAddedItem());
				events.add(added);
			}
		}
		if (persist) {
			RDDatabaseManager.getInstance().addUpdateItem(changed);
		}
		if (notify) {
			for (int i = 0; i < events.size(); i++) {
				dispatchEvent(events.get(i));
			}
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName));
		}
	}

	public RDItem getItem(String id) {
		synchronized (MUTEXOBJECT) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getItemId().equals(id)) {
					return items.get(i);
				}
			}
		}
		return null;
	}

	public ArrayList<RDItem> getItems() {
		return items;
	}

	/**
	 * Empties the list; deleteStored also empties the model's table (user data on logout),
	 * notify sends MODEL_CLEAR and MODEL_CHANGE.
	 */
	public void clearModel(boolean deleteStored, boolean notify) {
		synchronized (MUTEXOBJECT) {
			items.clear();
		}
		if (deleteStored) {
			RDDatabaseManager.getInstance().deleteAllItems(modelName);
		}
		if (notify) {
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_CLEAR, modelName));
			dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName));
		}
	}

	/**
	 * Empties the list shown by the views; the stored items stay.
	 */
	public void removeAllItemsFromViews() {
		clearModel(false, true);
	}

	public synchronized String getAttribute(String key) {
		return getAttributes().get(key);
	}

	/**
	 * Kept in memory until saveAttributeToPersistence.
	 */
	public synchronized void setAttribute(String key, String value) {
		getAttributes().put(key, value);
	}

	@SuppressWarnings("unchecked")
	public synchronized void saveAttributeToPersistence() {
		JSONObject json = new JSONObject();
		json.putAll(getAttributes());
		PropertiesDatabase.getInstance().addProperty(modelName + "_attributes", json.toJSONString());
	}

	// Read from the preferences on first use, so the stored values are there inside initialize().
	private HashMap<String, String> getAttributes() {
		if (attributes == null) {
			attributes = new HashMap<String, String>();
			String stored = PropertiesDatabase.getInstance().getString(modelName + "_attributes", null);
			if (stored != null) {
				try {
					JSONObject json = (JSONObject) new JSONParser().parse(stored);
					Iterator<?> keys = json.keySet().iterator();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						attributes.put(key, (String) json.get(key));
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
				}
			}
		}
		return attributes;
	}
}
