/*
 * A mutable event record handed to Observer.onNotify. The name and sender are fixed at
 * construction, and a sender may set the RDM and its action afterwards. Extra values are kept in a
 * key-value table. Because a null key or value is never stored, getProps returns null for absent
 * keys and for null keys alike.
 */
package com.dralevan.model;

import com.dralevan.common.CommonConstants;
import com.dralevan.rdm.RDM;

import java.util.Hashtable;

/**
 * One dispatched event: its name, the model (or, for RDM_RESPONSE and CONNECTION_FAILURE, the
 * request action) that sent it, and what it carries.
 */
public class EventData {

	private CommonConstants.ALL_EVENTS eventName;
	private String modelName;
	private RDItem addedItem;
	private RDM rdm;
	private String rdmAction;
	/**
	 * Hashtable throws on null keys or values, which is why setProps and getProps check for null
	 * first.
	 */
	private Hashtable<String, Object> props = new Hashtable<String, Object>();

	public EventData(CommonConstants.ALL_EVENTS eventName, String modelName) {
		this.eventName = eventName;
		this.modelName = modelName;
	}

	/**
	 * Used for per-item events; events built with the two-argument constructor return null from
	 * getAddedItem.
	 */
	public EventData(CommonConstants.ALL_EVENTS eventName, String modelName, RDItem addedItem) {
		this(eventName, modelName);
		this.addedItem = addedItem;
	}

	public CommonConstants.ALL_EVENTS getEventName() {
		return eventName;
	}

	public String getModelName() {
		return modelName;
	}

	public RDItem getAddedItem() {
		return addedItem;
	}

	public RDM getRdm() {
		return rdm;
	}

	public void setRdm(RDM rdm) {
		this.rdm = rdm;
	}

	public String getRdmAction() {
		return rdmAction;
	}

	public void setRdmAction(String rdmAction) {
		this.rdmAction = rdmAction;
	}

	public void setProps(String key, Object value) {
		if(key != null && value != null) {
			props.put(key, value);
		}
	}

	public Object getProps(String key) {
		return key == null ? null : props.get(key);
	}

	@Override
	public String toString() {
		return "EventData[" + eventName + ", " + modelName + ", " + rdmAction + ", " + props + "]";
	}
}
