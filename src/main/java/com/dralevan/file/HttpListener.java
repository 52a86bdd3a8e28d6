/*
 * Callbacks for a file transfer's start, progress, failure and final response, each given a status
 * code.
 */
package com.dralevan.file;

public interface HttpListener {
    void onStartTransfer(int statusCode);
    void onProgress(int statusCode, int progress);
    void onFailure(int statusCode, long bytesTransfered);
    void onResponse(int statusCode, int bytesTransfered, String response);
}
