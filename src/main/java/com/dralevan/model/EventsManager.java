package com.dralevan.model;

import com.dralevan.common.CommonConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one listener list per event name and calls every listener of an event on the thread that
 * dispatches it. Events come from network threads as well as from the UI thread, so the lists are
 * only touched under a lock, and a dispatch works on a copy: a listener may add or remove
 * listeners, itself included, while it handles an event.
 */
public class EventsManager implements Subject, Observer {

	private final HashMap<CommonConstants.ALL_EVENTS, ArrayList<Observer>> listeners = new HashMap<CommonConstants.ALL_EVENTS, ArrayList<Observer>>();

	public EventsManager() {
	}

	/**
	 * Set-up hook for subclasses; the singletons call it once after construction.
	 */
	public void initialize() {
	}

	@Override
	public void onNotify(EventData data) {
	}

	/**
	 * An observer already registered for the event is not added again.
	 */
	@Override
	public void addListener(CommonConstants.ALL_EVENTS eventname, Observer observer) {
		synchronized (listeners) {
			ArrayList<Observer> list = listeners.get(eventname);
			if (list == null) {
				list = new ArrayList<Observer>();
				listeners.put(eventname, list);
			}
			if (!list.contains(observer)) {
				list.add(observer);
			}
		}
	}

	@Override
	public void removeListener(CommonConstants.ALL_EVENTS eventname, Observer observer) {
		synchronized (listeners) {
			ArrayList<Observer> list = listeners.get(eventname);
			if (list != null) {
				list.remove(observer);
			}
		}
	}

	/**
	 * Detaches the observer from every event of this subject.
	 */
	public void removeAllObjectListeners(Observer observer) {
		synchronized (listeners) {
			Iterator<ArrayList<Observer>> itor = listeners.values().iterator();
			while (itor.hasNext()) {
				itor.next().remove(observer);
			}
		}
	}

	@Override
	public void dispatchEvent(EventData eventData) {
		ArrayList<Observer> copy;
		synchronized (listeners) {
			ArrayList<Observer> list = listeners.get(eventData.getEventName());
			if (list == null) {
				return;
			}
			copy = new ArrayList<Observer>(list);
		}
		for (int i = 0; i < copy.size(); i++) {
			copy.get(i).onNotify(eventData);
		}
	}
}
