/*
 * Runs one HTTP request as a Runnable that RDConnectionManager schedules. A caller picks a verb
 * through get, post, put, delete or bitmap, which records the method, URL, body and flags, then
 * pushes this object to the manager; the manager starts it on its own thread or queues it. run
 * reports START to the handler, sends GET or POST, reads the whole reply as UTF-8 text and passes
 * it to processEntity, which reports SUCCESS with the text or FAILED when it is empty. An
 * exception reports FAILED, and run then calls didComplete so the manager can free the slot.
 */
package com.dralevan.network;

import android.content.Context;

import com.dralevan.common.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class RDHttpConnection implements Runnable{
	private static final String TAG = "RDHttpConnection";
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;
	
	/**
	 * Holds one of the GET to BITMAP codes; it stays 0, which is GET, until create sets it.
	 */
	private int method = 0;
	private String url = null;
	private String data = null;
	
	/**
	 * May be null; each report checks for null first, so the request still runs without a
	 * listener.
	 */
	private RDMessageHandler messageHandler = null;
	private Context ctx = null;
	private HttpURLConnection httpClient = null;
	
	private boolean isCompressed = false;
	private boolean isSecured = false;
	
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	/**
	 * Only stores the handler and context; nothing is sent until a verb method calls create.
	 */
	public RDHttpConnection(RDMessageHandler msgHandler,Context mContext){
		messageHandler = msgHandler;
		ctx = mContext;
	}
	
	
	/**
	 * Sets every field before push, because push may start run on another thread right away.
	 */
	public void create(int method,String url,String data,boolean isCompressed,boolean isSecured){
		//build the request
		this.method = method;
		this.url = url;
		this.data = data;
		this.isCompressed = isCompressed;
		this.isSecured = isSecured;
		RDConnectionManager.getInstance().push(this);
	}
	
	public void get(String url,boolean isCompressed,boolean isSecured){
		//build the request
		create(GET, url, null, isCompressed, isSecured);
	}
	
	public void post(String url,String data,boolean isCompressed,boolean isSecured){
		create(POST, url, data, isCompressed, isSecured);
	}
	
	public void put(String url,String data,boolean isCompressed,boolean isSecured){
		create(PUT, url, data, isCompressed, isSecured);
	}
	public void delete(String url,boolean isCompressed,boolean isSecured){
		create(DELETE, url, null, isCompressed, isSecured);
	}
	
	public void bitmap(String url,boolean isCompressed,boolean isSecured){
		create(BITMAP, url, null, isCompressed, isSecured);
	}


	@Override
	public void run() {
		Logger.error(TAG, "Running HTTP connection method ***************************"+ method);
		// START goes out on the connection thread before any network work.
		if (messageHandler!=null){
    		messageHandler.updateMessageState(RDMessageHandler.MESSAGE_STATE.START, null);
    	}
		try{
			switch (method) {
				case GET:{
					sendGet(url);
				}break;
				case POST :{
					// POST needs non-null data; a null body throws NullPointerException here, and
					// the catch below turns that into FAILED.
					Logger.info(TAG, "data to write is *******************"+ data.length());
					// The body is encoded as UTF-8 to match the charset in the content-type
					// header.
					sendPost(url,data.getBytes(StandardCharsets.UTF_8));
				}break;
				default:{
					// PUT, DELETE and BITMAP are not sent; they report FAILED below.
					throw new UnsupportedOperationException("HTTP method " + method + " is not supported");
				}
			}
		} catch (Exception e) {
			//there was a problem, send it home
			//DID_ERROR
			if (messageHandler!=null){
	    		messageHandler.updateMessageState(RDMessageHandler.MESSAGE_STATE.FAILED, null);
	    	}
		}
		// Frees this connection's slot after success or a caught failure, so the manager can start
		// the next queued runnable.
		RDConnectionManager.getInstance().didComplete(this);
	}
	
	
	//HTTP GET request
  	private void sendGet(String url) throws Exception {

  		URL obj = new URL(url);
  		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

  		// optional default is GET
  		con.setRequestMethod("GET");

  		 // getResponseCode sends the request. The code is only logged; for an error status
  		 // getInputStream throws IOException, which run reports as FAILED.
  		 int responseCode = con.getResponseCode();
  		Logger.info(TAG, "\nSending 'GET' request to URL : " + url);
  		Logger.info(TAG, "Response Code : " + responseCode);

  		BufferedReader in = new BufferedReader(
  		        new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
  		String inputLine;
  		String result = "";

  		// readLine strips line endings and each line gets "\n" back, so "a\r\nb" is read as
  		// "a\nb\n".
  		while ((inputLine = in.readLine()) != null) {
  			result += inputLine + "\n";
  		}
  		in.close();

  		// hand the response body to the message handler
  		processEntity(result);
  	}
	// HTTP POST request
  	private void sendPost(String url, byte[] urlParameters) throws Exception {
		Logger.showCallStack();
  		URL obj = new URL(url);
  		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
  		Logger.info(TAG, "data is ***************"+ urlParameters.length + " bytes");
  		//add request header
  		con.setRequestMethod("POST");
  		// Connect timeout in milliseconds: 25000 is 25 seconds.
  		con.setConnectTimeout(25000);
  		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
  		con.setRequestProperty("content-type","application/x-www-form-urlencoded;charset=UTF-8");
  		con.setRequestProperty("Accept-Charset", "UTF-8");

  		// Must be set before getOutputStream, which then sends the body with the POST.
  		con.setDoOutput(true);
  		OutputStream o = con.getOutputStream();
  		o.write(urlParameters);

  		o.flush();
  		o.close();

  		// Read only after the output stream is closed, so the full body has been written first.
  		int responseCode = con.getResponseCode();
  		Logger.error(TAG, "\nSending 'POST' request to URL : " + url);
  		Logger.error(TAG, "Post parameters : " + urlParameters.length + " bytes");
  		Logger.error(TAG, "Response Code : " + responseCode);

  		BufferedReader in = new BufferedReader(
  		        new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
  		String inputLine;
  		StringBuffer response = new StringBuffer();
  		String result = "";
  		while ((inputLine = in.readLine()) != null) {
  			result += inputLine + "\n";
  		}
		in.close();

  		// hand the response body to the message handler
  		processEntity(result);
  	}
	
	/**
	 * Splits the body into lines again and rejoins them with "\n". For example, "ok\n" gives
	 * "ok\n", and the trim below leaves "ok" for SUCCESS. An empty body gives "" and reports
	 * FAILED.
	 */
	private void processEntity(String body) throws IllegalStateException, IOException{
		Logger.info(TAG, "Entered process entity ");
		
	    InputStream is = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
	  	BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
	    String line;
	    String result ="";
	    while ((line = br.readLine()) != null) {
	       result += line + "\n" ;
	    }
		Logger.debug(TAG, "post result: "+result);
		if (!result.equals("")){
			// drop the trailing newline
			result = result.substring(0, result.length()-1);
			
			Logger.debug(TAG, "Sending Message DID_SUCCEED");
			if (messageHandler!=null){
	    		messageHandler.updateMessageState(RDMessageHandler.MESSAGE_STATE.SUCCESS, result);
	    	}
			Logger.debug(TAG, "Sent Message DID_SUCCEED");
		} else {
			Logger.info(TAG, "post failed case********************"+result+"string sb" +body);
			Logger.showCallStack();
			if (messageHandler!=null){
	    		messageHandler.updateMessageState(RDMessageHandler.MESSAGE_STATE.FAILED, null);
	    	}
		}
	}
	/**
	 * Builds a log string from the status line, headers and body. A compressed body is read as
	 * bytes and passed to RDNetworkHandler.decompress. It reports SUCCESS with retval, which stays
	 * null when the response is null or reading fails.
	 */
	private void processHTTPPostResponse(HttpResponse response, boolean isCompressed){
		String retval = null;
		if (response!=null){
			String respStr = "";
			
			respStr += response.getStatusLine() + "\n";
			Header[] headers = response.getAllHeaders();
			for (int i=0;i< headers.length;i++){
				respStr += headers[i] + "\n";
			}
			Logger.info(TAG, "response: "+response.toString());
			
			//process the compressed response
			if (isCompressed){
				byte[] ret = null;
				try {
					ret = EntityUtils.toByteArray(response.getEntity());
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					retval = RDNetworkHandler.decompress(ret);
					respStr += retval;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				//process the uncompressed response
				try {
					Logger.info(TAG, "");
					retval = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				respStr += retval;
				
			}
			Logger.info(TAG, "respStr: "+respStr);
		} else {
			Logger.error(TAG, "Response is null");
		}
		Logger.debug(TAG, "PostResp: Sending result: "+ retval);
		if (messageHandler!=null){
    		messageHandler.updateMessageState(RDMessageHandler.MESSAGE_STATE.SUCCESS, retval);
    	}
	}
}
