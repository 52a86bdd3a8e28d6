package com.dralevan.model;

import com.dralevan.common.Logger;
import com.dralevan.utils.CommonUtils;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Represents a Domain object, it can be News feed, News Category, Profile etc.
 * 
 * This class provides convenience methods to retrieve the contents of the Item.
 */
public class RDItem implements Serializable {

	/**
	 * Domain item keyed by itemId. Server props in propsMap take precedence over client-local
	 * props in clientPropsMap. attrMap is separate and is never read by the getValue methods.
	 */
	private static final String TAG = "RDITEM";
	/**
	 * Hashtable rejects null keys and values, and get(null) throws NullPointerException. This is
	 * why the accessors check for a null key first.
	 */
	private Hashtable<String, Object> propsMap = new Hashtable<String, Object>();
	private Hashtable<String, String> attrMap = new Hashtable<String, String>();
	private Hashtable<String, Object> clientPropsMap = new Hashtable<String, Object>();

	private String empty = "";

	private String itemId;
	private String modelName;

	public RDItem (String itemId, String modelName) {
		this.itemId = itemId;
		this.modelName = modelName;
	}

	public RDItem (String itemId, String modelName, Hashtable<String, Object> props) {
		this.itemId = itemId;
		this.modelName = modelName;
		// The passed map is used as-is, so later changes to it show through this item.
		this.propsMap = props;
	}

	/**
	 * 
	 * @return unique Id of the item.
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * Returns string value for the passed key. If the server props do not contain
	 * the key it returns the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public String getValueString(String key) {
		String val;
 
		if(key == null) {
			val = null;
		} else {
			// The value is cast to String; a non-String value under this key throws
			// ClassCastException. Use getValueObject for such values.
			val = (String) propsMap.get(key);
			if(val == null) {
				val = (String) clientPropsMap.get(key);
			}
		}
		return val;
	}
	
	public String getValueStringServerOnly(String key) {
		String val;
 
		if(key == null) {
			val = null;
		} else {
			val = (String) propsMap.get(key);
		}
		return val;
	}


	/**
	 * Returns Long value for the passed key. If the server props do not contain
	 * the key it uses the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public Long getValueLong(String key) {
		Long l = null;
		
		if(key != null) {
			String val = (String) propsMap.get(key);
			if(val == null) {
				val = (String) clientPropsMap.get(key);
			}
			
			if(val != null) {
				l = CommonUtils.getLong(val);
			}
		}
		return l;
	}


	/**
	 * Returns Double value for the passed key. If the server props do not contain
	 * the key it uses the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public Double getValueDouble(String key) {
		Double d = null;

		if(key != null) {
			String val = (String) propsMap.get(key);
			if(val == null) {
				val = (String) clientPropsMap.get(key);
			}
			
			if(val != null) {
				d = CommonUtils.getDouble(val);
			}
		}
		return d;
	}
	
	/**
	 * Returns Boolean value for the passed key. If the server props do not contain
	 * the key it uses the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public Boolean getValueBoolean(String key) {
		Boolean b = null;
		
		if(key != null) {
			// getValueString already falls back to client props.
			String val = getValueString(key);
			if(val == null) {
				val =   (String) clientPropsMap.get(key);
			}
			if(val != null) {
				b = CommonUtils.getBoolean(val);
			}
		}
		return b;
	}
	
	public String getAttribute(String key) {
		return attrMap.get(key);
	}
	
	/**
	 * A null key or value is silently ignored.
	 */
	public void setAttribute(String key, String value) {
		if(key != null && value != null) {
				attrMap.put(key, value);
		}
	}


	/**
	 * Returns Integer value for the passed key. If the server props do not contain
	 * the key it uses the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public Integer getValueInteger(String key) {
		Integer integer = null;
		
		if(key != null) {
			String val = getValueString(key);
			if(val == null) {
				val = (String) clientPropsMap.get(key);
			}
			
			if(val != null) {
				integer = CommonUtils.getInteger(val);
			}
		}
		return integer;
	}
	/**
	 * Returns object for the passed key. If the server props do not contain
	 * the key it returns the value from the client local props.
	 * 
	 * @param key
	 * @return the value associated with the key
	 */
	public Object getValueObject(String key) {
		Object val;
		
		if(key == null) {
			val = null;
		} else {
			val = propsMap.get(key);
			if(val == null) {
				val = clientPropsMap.get(key);
			}
		}
		return val;
	}

	/**
	 * Returns string value for the passed key. It returns value from this instance of Item
	 * based on the serverOnly flag,
	 * 
	 * @param key
	 * @param serverOnly flag to tell to return both server and clientprops or just server props
	 * @return the value associated with the key
	 */
	public String getValueString(String key, boolean serveronly) {
		if(key == null) {
			return null;
		} else if(serveronly == false) {
			return getValueString(key);
		} else {
			return (String) propsMap.get(key);
		}
	}

	/**
	 * Returns number value for the passed key. It returns value from this instance of Item
	 * based on the serverOnly flag,
	 * 
	 * @param key
	 * @param serverOnly flag to tell to return both server and clientprops or just server props
	 * @return the value associated with the key
	 */
	public Double getValueDouble(String key, boolean serveronly) {
		Double d = null;

		if(key != null) {
			if(serveronly == false) {
				d = getValueDouble(key);
			} else {
				String val = (String) propsMap.get(key);
				if(val != null) {
					d = CommonUtils.getDouble(val);
				}
			}
		}
		return d;
	}
	
	/**
	 * Returns Boolean value for the passed key. It returns value from this instance of Item
	 * based on the serverOnly flag,
	 * 
	 * @param key
	 * @param serverOnly flag to tell to return both server and clientprops or just server props
	 * @return the value associated with the key
	 */
	public Boolean getValueBoolean(String key, boolean serveronly) {
		Boolean b = null;

		if(key != null) {
			if(serveronly == false) {
				b = getValueBoolean(key);
			} else {
				String val = getValueStringServerOnly(key);
				if(val != null) {
					b = CommonUtils.getBoolean(val);
				}
			}
		}
		return b;
	}
	
	
	/**
	 * Returns number value for the passed key. It returns value from this instance of Item
	 * based on the serverOnly flag,
	 * 
	 * @param key
	 * @param serverOnly flag to tell to return both server and clientprops or just server props
	 * @return the value associated with the key
	 */
	public Integer getValueInteger(String key, boolean serveronly) {
		Integer integer = null;
		
		if(key != null) {
			if(serveronly == false) {
				integer = getValueInteger(key);
			} else {
				String val = getValueStringServerOnly(key);
				if(val != null) {
					integer = CommonUtils.getInteger(val);
				}
			}
		}
		return integer;
	}


	/**
	 * Returns Object for the passed key. It returns value from this instance of Item
	 * based on the serverOnly flag,
	 * 
	 * @param key
	 * @param serverOnly flag to tell to return both server and clientprops or just server props
	 * @return the value associated with the key
	 */
	public Object getValueObject(String key, boolean serveronly) {
		if(serveronly == false) {
			return getValueObject(key);
		} else {
			return propsMap.get(key);
		}
	}

	public void addValue(String key, Object value) {
		// A null key or value is logged and dropped, because Hashtable cannot hold it.
		if(key != null && value != null) {
			propsMap.put(key, value);
		} else  {
			Logger.warn("RDItem", "either key or value is null: " + key + " : " + value);
		}
	}

	/**
	 * Creates the local Item props and adds the value.
	 * 
	 * @param key
	 * @param value
	 */
	public void addClientLocalValue(String key, Object value) {
		// Key and value must be non-null; Hashtable.put throws NullPointerException otherwise.
		this.clientPropsMap.put(key, value);
	}
	/**
	 * Removes the local key.
	 * @param key
	 */
	public void removeClientLocalValue(String key) {
		this.clientPropsMap.remove(key);
	}

	/**
	 * Returns an instance of Hashtable that contains all the properties from server
	 * for this Item.
	 * 
	 * @return Hashtable  that contains properties from the server
	 */
	public Hashtable<String, Object> getProps() {
		// Returns the live map, so edits go straight into this item.
		return propsMap;
	}

	/**
	 * Returns an instance of Hashtable that contains all the local client properties for this Item.
	 * @return Hashtable  that contains local properties
	 */
	public Hashtable<String, Object> getClientProps() {
		return clientPropsMap;
	}

	public String getModelName () {
		return modelName;
	}

	/**
	 * used to set the modelname after instantiating this item
	 * @param modelName
	 */
	public void setModelName (String modelName) {
		this.modelName = modelName;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("RDItem[itemId=" + itemId + ", modelName=" + modelName);		
		
		String key;
		Object val;
		for(Iterator<String> itor = propsMap.keySet().iterator(); itor.hasNext();) {
			key = itor.next();
			val = propsMap.get(key);
			buffer.append(", ").append(key).append("=").append(val);
		}

		// Client props are appended after server props, so a key present in both maps is printed
		// twice.
		for(Iterator<String> itor = clientPropsMap.keySet().iterator(); itor.hasNext();) {
			key = itor.next();
			val = clientPropsMap.get(key);
			buffer.append(", ").append(key).append("=").append(val);
		}

		buffer.append("]");

		return buffer.toString();
	}


	/**
	 * Returns the JSON representation of this Item
	 */
	@SuppressWarnings("unchecked")
	public String toJson() {
		// Only itemId, model and server props are written. Client props and attributes are not, so
		// they are lost in a round trip through getItemFromJsonString.
		JSONObject obj = new JSONObject();
		try {
			obj.put("itemId", itemId);
			obj.put("model", modelName);

			String key;
			Object val;
			Iterator<String> itor = propsMap.keySet().iterator();
			JSONObject props = new JSONObject();
			while(itor.hasNext()) {
				key = itor.next();
				val = propsMap.get(key);
				props.put(key, val);
			}

			obj.put("props", props);

		} catch(Exception e) {
			Logger.error("Error in creating JSON", e);
		}
		return obj.toString();
	}

	/**
	 * Every prop value must be a String. A parse error, a non-String value or a missing "props"
	 * object makes this return null. Null values are dropped by addValue.
	 */
	public static RDItem getItemFromJsonString(String json) {
		RDItem item = null;
		try 
		{
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = (JSONObject) jsonParser.parse(json);
			String itemId = (String) jsonObject.get("itemId");
			String modelName = (String) jsonObject.get("model");

			item = new RDItem(itemId, modelName);
			JSONObject props = (JSONObject) jsonObject.get("props");
			String key, val;
			Iterator<String>keys = props.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next();
				val = (String) props.get(key);
				item.addValue(key, val);
			}
		} catch (Exception e) {
			Logger.error("Error in parsing", e);
			item = null;
		}
		return item;
	}

	/**
	 * Identity is the itemId alone; model name and props are ignored. itemId must be non-null for
	 * equals and hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof RDItem)) {
			return false;
		}

		RDItem i = (RDItem) o;
		if(getItemId().equals(i.getItemId())) {
			return true;
		} else {
			return false;
		}

	}
	
	@Override
	public int hashCode() {
		return itemId.hashCode();
	}
	
}
