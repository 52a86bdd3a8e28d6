/*
 * Fetches a URL over HTTP and parses the whole response body as one JSON object. It returns null
 * when the URL is malformed, when the connection or read throws IOException, or when the body is
 * not valid JSON.
 */
package com.dralevan.maps;

import com.dralevan.common.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class AddressJSONFromUrl {
    private static String TAG = "AddressJSONFromUrl";


    public static JSONObject getJSONfromURL(String url_passed) {
        JSONObject jObject = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        Logger.info(TAG, jsonResults.toString());

        try {
            StringBuilder sb = new StringBuilder(url_passed);
            URL url = new URL(sb.toString());
            Logger.debug(TAG, "URL is :::::::::::::::" + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            // The reader uses the platform default charset and is drained in 1024-char chunks
            // until the end of the stream.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {

            Logger.info(TAG, "Error processing Places API URL");

            return jObject;
        } catch (IOException e) {
            Logger.info(TAG, "Error connecting Places API URL");
            return jObject;
        } finally {
            // Runs on success and on both early returns, releasing the connection before parsing
            // starts.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

            // Parse failures are swallowed, so callers get null for both network errors and
            // malformed bodies.
            jObject = new JSONObject(jsonResults.toString());
        } catch (Exception e) {


        }

        return jObject;

    }

}
