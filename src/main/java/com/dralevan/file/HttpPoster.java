package com.dralevan.file;

import android.os.AsyncTask;

import com.dralevan.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

/**
 * Posts the configured params and files as one multipart/form-data request (each file in a part
 * named "file"). The listener is called on the worker thread: onStartTransfer, onProgress with
 * 0-100 as the body is written, then onResponse with the body of a 2xx reply, or onFailure with
 * the HTTP status (0 when no reply came) and the bytes written.
 */
public class HttpPoster extends AsyncTask<HttpConfiguration, Void, Void> {

	private static final String TAG = "HttpPoster";
	private static final String CRLF = "\r\n";

	@Override
	protected Void doInBackground(HttpConfiguration... confs) {
		HttpConfiguration conf = confs[0];
		HttpListener listener = conf.listener;
		String boundary = "----RDBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		long written = 0;
		int status = 0;
		try {
			// The text around each file is built first so the exact length is known and the
			// body is streamed rather than buffered, which makes the progress real.
			StringBuilder fields = new StringBuilder();
			for (Map.Entry<String, String> e : conf.params.entrySet()) {
				fields.append("--").append(boundary).append(CRLF)
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(CRLF)
						.append(CRLF).append(e.getValue()).append(CRLF);
			}
			ArrayList<byte[]> fileHeads = new ArrayList<byte[]>();
			long total = fields.toString().getBytes("UTF-8").length;
			for (File f : conf.files) {
				byte[] head = ("--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8");
				fileHeads.add(head);
				total += head.length + f.length() + CRLF.length();
			}
			byte[] tail = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
			total += tail.length;

			conn = (HttpURLConnection) conf.url.openConnection();
			conn.setConnectTimeout(conf.connectTimeout);
			conn.setReadTimeout(conf.readTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (conf.headers != null) {
				for (Map.Entry<String, String> e : conf.headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			conn.setFixedLengthStreamingMode((int) total);

			listener.onStartTransfer(status);
			OutputStream out = conn.getOutputStream();
			byte[] bytes = fields.toString().getBytes("UTF-8");
			out.write(bytes);
			written += bytes.length;
			int progress = (int) (written * 100 / total);
			listener.onProgress(status, progress);
			byte[] buffer = new byte[8192];
			for (int i = 0; i < conf.files.size(); i++) {
				out.write(fileHeads.get(i));
				written += fileHeads.get(i).length;
				InputStream in = new FileInputStream(conf.files.get(i));
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						written += read;
						if (written * 100 / total > progress) {
							progress = (int) (written * 100 / total);
							listener.onProgress(status, progress);
						}
					}
				} finally {
					in.close();
				}
				out.write(CRLF.getBytes("UTF-8"));
				written += CRLF.length();
			}
			out.write(tail);
			written += tail.length;
			out.close();
			listener.onProgress(status, 100);

			status = conn.getResponseCode();
			Logger.debug(TAG, "Upload to " + conf.url + " answered " + status);
			if (status / 100 != 2) {
				listener.onFailure(status, written);
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				in.close();
				listener.onResponse(status, (int) written, body.toString("UTF-8").trim());
			}
		} catch (IOException e) {
			Logger.error(TAG, e);
			listener.onFailure(status, written);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
