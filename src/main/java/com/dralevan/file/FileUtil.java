/*
 * Helpers for picking, uploading and locating files. uploadFile fills in the session fields from
 * RDAppManager and a default upload type, appends every parameter to the upload URL as query
 * pairs, and passes both the URL and the map to RDUploadTask. Picking a file and handling the
 * picker's result are both handed to RDFileSelector. getLocalFile resolves names under a
 * localfiles folder on external storage.
 */
package com.dralevan.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.network.RDConnectionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class FileUtil {
	private static final String TAG = "FileUtil";

	public static void selectFile(Activity activity, CommonConstants.UPLOAD_TYPE type, HashMap<String, String> params) {
		RDFileSelector.createAndStartActivity(activity, type);
	}

	public static void uploadFile(
			String filePath, HashMap<String, String> params, RDProgressListener progressListener) {
		RDConnectionManager connectionManager = RDConnectionManager.getInstance();
		String serverUrl = RDConnectionManager.getFileUploadURL();

		// A caller's map is changed in place by the puts below, and a null map is replaced with a
		// new one.
		if (params == null) {
			params = new HashMap<String, String>();
		}

		params.put("app", RDAppManager.getInstance().getApp());
		params.put("partner", RDAppManager.getInstance().getPartner());
		params.put("sessionId", RDAppManager.getInstance().getSessionId());
		// The upload type is filled in only when absent, so a value the caller supplied is kept.
		if(params.get("uploadType") == null)
		{
			params.put("uploadType", CommonConstants.IMAGE_TYPE_NEWS.toString());
		}
		

		File f = new File(filePath);
		Logger.debug(TAG, "Inside uploadFile : filePath = "
				+ filePath + " : serverUrl = " + serverUrl + " ; params = " + params + " :: " + f.exists() + "  "
				+ f.length());

		serverUrl = addParamsToUrl(serverUrl, params);

		RDUploadTask uploadTask = new RDUploadTask(
				filePath, serverUrl, progressListener, params);
		uploadTask.upload();
	}

	/**
	 * Every non-null pair is appended as "&key=value" without URL encoding, in HashMap order. For
	 * example "u?a=1" with {app: x} becomes "u?a=1&app=x".
	 */
	private static String addParamsToUrl(String serverUrl, HashMap<String, String> params) {
		Iterator<String> itor = params.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			String val = params.get(key);
			if (key != null && val != null) {
				serverUrl += "&" + key + "=" + val;
			}
		}
		return serverUrl;
	}

	public static boolean isImage(String path) {
		// The suffix check is case-sensitive and does not look for a dot, so "photo.PNG" gives
		// false.
		return path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("gif") || path.endsWith("jpeg"));
	}

	public static void startSelectFileActivity(Activity activity, CommonConstants.UPLOAD_TYPE type, HashMap<String, String> params) {
	}

	public static void onSelectFileActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		RDFileSelector.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public static File getLocalFile(String localFileName) {
	    File root = Environment.getExternalStorageDirectory();
	    File dir = new File(root.getAbsolutePath() + "/localfiles");
	    if (!dir.exists()) {
	    	Logger.info(TAG, "dir does not exit, Creating it");
	    	// Only the folder is created; the returned File may not exist yet.
	    	dir.mkdirs();
	    }
	 
	    File file = new File(dir, localFileName);
		return file;
	}
}
