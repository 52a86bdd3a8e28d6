/*
 * Decodes Base64 text with Android's default flags and returns null instead of throwing when the
 * input cannot be decoded.
 */
package com.dralevan.file;

import android.util.Base64;

public class ImageUtils {

    public static byte[] converBase64ToByteArray(String base64Byte){
    	byte[] bs = null;
    	try {
			bs = Base64.decode(base64Byte, Base64.DEFAULT);
		} catch (Exception ignore) {
			// invalid input yields null
		}
        
        return bs;
    }
}
