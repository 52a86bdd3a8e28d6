/*
 * Callbacks through which an upload or download task reports its start, progress, result and
 * status to the caller.
 */
package com.dralevan.file;

public interface RDProgressListener {
	
	public enum UPLOAD_STATUS{UPLOADING,FINISHED,FAILED};
	public enum DOWNLOAD_STATUS{STARTED,FINISHED,FAILED};
	
	public void onPreExecute(); 	 
	public void onProgressUpdate(Integer... progress) ;
	public void onPostExecute(String result);
	public void onUploadStatus(UPLOAD_STATUS status);
	public void onDownloadStatus(DOWNLOAD_STATUS status);
}
