/*
 * Creates models from their fully qualified class names by reflection, calls initialize on each
 * new one, and caches it in a static map keyed by that name.
 */
package com.dralevan.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SDKObjectFactory
{

	private static HashMap<String, RDBaseModel> modelMap 	= new HashMap<String, RDBaseModel>();
	private static final String USER_MODEL 					= "userModel";
	private static final String CONTACT_MODEL 				= "contactModel";
	private static ArrayList<RDBaseModel> models				= new ArrayList<RDBaseModel>(); 

	/**
	 * Any failure, such as an unknown class, a class that cannot be built by reflection, the wrong
	 * type or an exception in initialize, returns null and caches nothing, so the next call tries
	 * again.
	 */
	public static RDBaseModel getModel(String name)
	{
		RDBaseModel model = null;
		//If name is already instantiated and available in static model, return it.
		if(modelMap.get(name) != null)
	    {
			model = modelMap.get(name);
	    }
	    else
	    {
			try
			{
				Class<?> modelClass = Class.forName(name);
				model = (RDBaseModel) modelClass.newInstance();
				model.initialize(); 
				
				modelMap.put(name, model); 
			} 
			catch (Exception e) 
			{
				model = null;
			}
	    }
		return model;
	}
	
	// Always replaces any cached instance with a freshly created one
	public static RDBaseModel getModel(String name, boolean newInstance)
	{
		RDBaseModel model = null;
		// The old entry is dropped before the new model is built, so a failed creation leaves no
		// cached model and returns null. newInstance is not read.
		if(modelMap.get(name) != null)
	    {
			modelMap.remove(name);
	    }

		try
		{
			Class<?> modelClass = Class.forName(name);
			model = (RDBaseModel) modelClass.newInstance();
			model.initialize(); 
			
			modelMap.put(name, model); 
		} 
		catch (Exception e) 
		{
			model = null;
		}
		return model;
	}
	
	public static void createAllSDKObjects()
	{

	}
	
}
