package com.dralevan.file;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What HttpPoster sends: the files and form params posted to url, the listener told about the
 * transfer, extra request headers (may be null) and the connect and read timeouts in ms.
 */
public class HttpConfiguration {

	final URL url;
	final HashMap<String, String> params;
	final ArrayList<File> files;
	final HttpListener listener;
	final HashMap<String, String> headers;
	final int connectTimeout;
	final int readTimeout;

	public HttpConfiguration(URL url, HashMap<String, String> params, ArrayList<File> files, HttpListener listener,
			HashMap<String, String> headers, int connectTimeout, int readTimeout) {
		this.url = url;
		// A copy: the caller's map may change (RDFileSelectorView reuses one) while the post runs.
		this.params = new HashMap<String, String>(params);
		this.files = files;
		this.listener = listener;
		this.headers = headers;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
}
