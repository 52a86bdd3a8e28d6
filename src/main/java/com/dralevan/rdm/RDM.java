/*
 * Holds one message as a map of top-level attributes plus rows keyed by RDMImmuteKey ids, where
 * each row maps property names to values. The constructors set app, partner, sessionId, action, an
 * optional mode and the language from LanguageUtil.locale. Callers then add rows with
 * setRDMProperty or insertRow. toXML writes the message as an rdm element, and parseRDMMessage
 * rebuilds an RDM through RDMParser, which fills attr and rows directly.
 */
package com.dralevan.rdm;

import com.dralevan.common.RDAppManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.LanguageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

//This class is used to create a data structure, based on the objects of RDMImmuteKey class
public class RDM {

	public enum MODE {
		INSERT, UPDATE, DELETE
	};

	/**
	 * Row id used by the overloads that take no id, so a message with a single row needs no id of
	 * its own.
	 */
	private static final String DEFAULT_ID = "1";
	HashMap<String, String> attr = new HashMap<String, String>();
	/**
	 * Maps each row id to its row; RDMImmuteKey compares by string, so two keys built from the
	 * same id find the same row.
	 */
	HashMap<RDMImmuteKey, HashMap<String, String>> rows = new HashMap<RDMImmuteKey, HashMap<String, String>>();
	/**
	 * Filled on the first getMode call and kept, so later changes to the mode attribute do not
	 * change what getMode returns.
	 */
	private MODE mode = null;

	private String deviceId;

	/**
	 * mode is stored only when it is non-null; without it getMode gives INSERT. lang is read once
	 * here, so a later language change does not reach this object.
	 */
	public RDM(String app, String partner, String sessionId, String action, String mode) {
		setRDMAttribute("app", app);
		setRDMAttribute("partner", partner);
		setRDMAttribute("sessionId", sessionId);
		setRDMAttribute("action", action);
		if (mode != null) {
			setRDMAttribute("mode", mode);
		}
		setRDMAttribute("lang", LanguageUtil.locale.getLanguage());
	}

	public RDM(String action) {
		this(RDAppManager.getInstance().getApp(), RDAppManager.getInstance().getPartner(), RDAppManager.getInstance()
				.getSessionId(), action, null);
	}

	public RDM(String app, String partner, String sessionId, String action) {
		this(app, partner, sessionId, action, null);
	}

	/**
	 * @return the app
	 */
	public String getApp() {
		return attr.get("app");
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return attr.get("action");
	}

	/**
	 * @return the partner
	 */
	public String getPartner() {
		return attr.get("partner");
	}

	/**
	 * @return the sessionId
	 */
	public String getSesionId() {
		return attr.get("sessionId");
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public String[] getAllRows() {
		Set<RDMImmuteKey> keys = rows.keySet();
		String[] keysArray = new String[keys.size()];
		int count = 0;
		for (RDMImmuteKey key : keys) {
			keysArray[count++] = key.toString();
		}
		return keysArray;
	}

	public HashMap<String, String> getRowValues(String id) {
		RDMImmuteKey key_id = new RDMImmuteKey(id);
		// returns null when the row does not exist, callers must check for it
		return rows.get(key_id);
	}

	public void setErrorCode(int errorCode) {
		setRDMAttribute("errorCode", "" + errorCode);
	}

	/**
	 * The row is created on its first property; setting the same id and key again overwrites the
	 * earlier value.
	 */
	public void setRDMProperty(String id, String key, String value) {
		RDMImmuteKey key_id = new RDMImmuteKey(id);
		HashMap<String, String> m = rows.get(key_id);
		if (m == null) {
			m = new HashMap<String, String>();
			rows.put(key_id, m);
		}
		m.put(key, value);
	}

	public void setRDMProperty(String key, String value) {
		RDMImmuteKey key_id = new RDMImmuteKey(DEFAULT_ID);
		HashMap<String, String> m = rows.get(key_id);
		if (m == null) {
			m = new HashMap<String, String>();
			rows.put(key_id, m);
		}
		m.put(key, value);
	}

	public String getRDMProperty(String id, String key) {
		RDMImmuteKey key_id = new RDMImmuteKey(id);
		HashMap<String, String> m = rows.get(key_id);
		return m == null ? null : m.get(key);
	}

	public String getRDMProperty(String key) {
		RDMImmuteKey key_id = new RDMImmuteKey(DEFAULT_ID);
		String s = null;
		if (rows.containsKey(key_id)) {
			HashMap<String, String> m = rows.get(key_id);
			s = m.get(key);
		}
		return s;
	}

	public void setRDMAttribute(String key, String value) {
		attr.put(key, value);

	}

	public String getRDMAttribute(String key) {
		return attr.get(key);
	}

	public String[] getAllRDMAttribute() {
		return attr.keySet().toArray(new String[] {});
	}

	/**
	 * Only the trimmed, case-sensitive values delete and update select those modes; a missing mode
	 * or any other value, such as Update, gives INSERT.
	 */
	public MODE getMode() {
		if (mode == null) {
			String modeValue = getRDMAttribute("mode");
			if (modeValue != null && modeValue.trim().equals("delete")) {
				mode = MODE.DELETE;
			} else if (modeValue != null && modeValue.trim().equals("update")) {
				mode = MODE.UPDATE;
			} else {
				mode = MODE.INSERT;
			}
		}
		return mode;
	}

	/**
	 * Replaces the whole row and stores the caller's map itself, so later changes to that map show
	 * up in this message.
	 */
	public void insertRow(String key, HashMap<String, String> value) {
		RDMImmuteKey key_id = new RDMImmuteKey(key);
		rows.put(key_id, value);
	}

	/**
	 * Example: attr {action=get} and row 1 {name=A&B} give <rdm action='get' ><property id='1'
	 * name='A&amp;B' /></rdm>. Attribute and row order follows HashMap iteration and is not fixed.
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<rdm ");
		Set<String> s = attr.keySet();
		Iterator<String> itr = s.iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			buf.append(key).append("='").append(StringEscapeUtils.escapeXml(attr.get(key))).append("' ");
		}
		buf.append(">");

		Iterator<RDMImmuteKey> itr_row = rows.keySet().iterator();
		while (itr_row.hasNext()) {
			RDMImmuteKey key_row = itr_row.next();
			HashMap<String, String> rowsM = rows.get(key_row);
			Set<String> s1 = rowsM.keySet();
			Iterator<String> itr1 = s1.iterator();
			buf.append("<property ");
			// The row key is written as id only when the row has no id entry of its own, so ids
			// come back unchanged through RDMParser.
			if (!rowsM.containsKey("id")) {
				buf.append("id='" + key_row + "' ");
			}
			while (itr1.hasNext()) {
				String key1 = itr1.next();
				buf.append(key1).append("='")
						.append(rowsM.get(key1) == null ? "" : StringEscapeUtils.escapeXml(rowsM.get(key1)))
						.append("' ");
			}
			buf.append("/>");
		}
		buf.append("</rdm>");
		return buf.toString();
	}

	public static void main(String[] args) {
		RDM rdm = new RDM("");
		rdm.setRDMAttribute("app", "RDtest");
		rdm.setRDMAttribute("app", "RDPartner");
	}

	@Override
	public String toString() {
		return toXML();
	}

	/**
	 * @return the remoteIp
	 */
	public String getRemoteIp() {
		return "192.168.1.1";
	}

	/**
	 * @return the remoteCountry
	 */
	public String getRemoteCountry() {
		return "IN";
	}

	/**
	 * After this call attr and rows are null, so any later call that reads them throws
	 * NullPointerException.
	 */
	public void clear() {

		attr = null;
		rows = null;

	}

	public Integer getErrorCode() {
		String ec = attr.get("errorCode");
		return ec == null ? Integer.valueOf(0) : CommonUtils.getInteger(ec);
	}

	/**
	 * Returns null when RDMParser throws, for example the SAXParseException that readXml rethrows
	 * after logging it.
	 */
	public static RDM parseRDMMessage(String data) {
		RDM rdm = null;
		try {
			RDMParser parser = new RDMParser();
			rdm = parser.readXml(data);
		} catch (Exception e) {
		}
		return rdm;
	}
}
