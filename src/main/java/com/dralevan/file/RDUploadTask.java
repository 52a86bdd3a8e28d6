/*
 * Uploads one local file to a server URL with the given parameters and relays the transfer
 * callbacks to an RDProgressListener. upload wraps the file, the params and this object as
 * listener in an HttpConfiguration and runs it on an HttpPoster. The poster's start, progress,
 * failure and response callbacks map to onPreExecute, onProgressUpdate, onUploadStatus(FAILED) and
 * onPostExecute.
 */
package com.dralevan.file;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RDUploadTask implements HttpListener{

	private static final String TAG="RDUploadTask";
	private String localFilePath;
	private String serverUrl;
	private String uid;
	private long totalSize;
	private RDProgressListener progressListener;
	private HashMap<String, String> params;
	
	/**
	 * Every callback calls the listener without a null check, so a non-null listener is required
	 * before upload runs.
	 */
	public RDUploadTask(String localFilePath,String serverUrl,RDProgressListener progressListener, HashMap<String, String> params){
		this.localFilePath = localFilePath;
		this.serverUrl = serverUrl;
		this.progressListener = progressListener;
		this.params = params;
	}
	
	public void upload(){

		HashMap<String, String> mArgs = new HashMap<>();
		mArgs.put("lat", "40.712784");
		mArgs.put("lon", "-74.005941");
		
			ArrayList<File> aFileList = new ArrayList<File>();
			File f = new File(localFilePath);
			aFileList.add(f);

			URL url;
			try {
				// A malformed serverUrl throws MalformedURLException here; it is printed and
				// swallowed, and no listener callback fires.
				url = new URL(serverUrl);
				HttpConfiguration mConf = new HttpConfiguration(
						url, params, aFileList, this, 
						null, 15*1000, 10*1000);
				HttpPoster httpPost = new HttpPoster();
				httpPost.execute(mConf);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
	
	@Override
	public void onStartTransfer(int statusCode) {
		progressListener.onPreExecute();
	}
	
	@Override
	public void onProgress(int statusCode, int progress) {
		progressListener.onProgressUpdate(progress);

	}

	@Override
	public void onFailure(int statusCode, long bytesTransfered) {
		// Only FAILED is reported; the status code and the byte count are dropped.
		progressListener.onUploadStatus(RDProgressListener.UPLOAD_STATUS.FAILED);
	}

	@Override
	public void onResponse(int statusCode, int bytesTransfered, String response) {
		// The response body becomes the listener's result string; statusCode is not checked, so
		// any completed response reaches onPostExecute.
		progressListener.onPostExecute(response);
	}

}
