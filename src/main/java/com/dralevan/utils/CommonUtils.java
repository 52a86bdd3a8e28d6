/*
 * Static helpers shared across the Android app. They parse strings into boxed numbers, load and
 * scale images and save them to files, send text and images to other apps through share intents,
 * and build and show dialogs. They also build image and video server URLs, convert between dp and
 * pixels, and format the distance between two coordinates. Many methods read the application
 * Context, screen size and server URLs from the RDAppManager and RDConnectionManager singletons,
 * so those must be ready before the helpers are called. Shared mutable state is one tracked alert
 * dialog (showValidationDialogue, hideDialog, isDialogVisible), one timer that deletes shared
 * image files, and a message counter.
 */
package com.dralevan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.RDBaseModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDPartnerConfigModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;
import com.dralevan.view.YoutubeVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains common methods, which are shared at all levels. 
 *
 */
@SuppressLint("NewApi") 
public class CommonUtils {
	private static final String TAG = "CommonUtils";
	/**
	 * Timer that deletes temporary share images; a task cancels it and sets it to null after
	 * running, and deleteImageAfterTimeout recreates it when needed.
	 */
	private static Timer shareFileDeleteTimer = new Timer();
	private static Timer becomeJournalistTimer = null;
	/**
	 * The one dialog opened by showValidationDialogue; hideDialog and isDialogVisible look only at
	 * this dialog, and a new validation dialog replaces it.
	 */
	private static AlertDialog alertDialog = null;
	/**
	 * Smallest scale a page shrinks to in the pager transform, reached as it slides fully off.
	 */
	private static final float MIN_SCALE_DEPTH = 0.75f;
	/**
	 * Counter behind getMessageId; it only changes through that method.
	 */
	private static Integer messageId = 0;
	/**
	 * 62-character alphabet for generateRandomString: digits, then lower-case and upper-case
	 * letters.
	 */
	private static final String TOKEN_STRING = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Get integer value from string
	 * @param val String
	 * @return Integer
	 */
	public static Integer getInteger(String val){
		// Stays null when val is null or not a base-10 int (for example "12a" or "3000000000"),
		// because the exception is swallowed.
		Integer integer = null;
		try{ 
			integer = Integer.parseInt(val);
		}catch (Exception e){
		}
		return integer;
	}
	
	/**
	 * Get boolean value from string
	 * @param val String
	 * @return Boolean
	 */
	public static Boolean getBoolean(String val){
		Boolean b = null;
		try{
			// Boolean.parseBoolean does not throw; it gives true only for "true" in any case, and
			// false for every other input including null.
			b = Boolean.parseBoolean(val);
		}catch (Exception e){
		}
		return b;
	}
	
	/**
	 * Get double value from string
	 * @param val String
	 * @return Double
	 */
	public static Double getDouble(String val){
		Double d = null;
		try{
			// NullPointerException for null and NumberFormatException for bad text are both
			// caught, leaving d null.
			d = Double.parseDouble(val);
		}catch (Exception e){
		}
		return d;
	}

	/**
	 * Get long integer value from string
	 * @param val String
	 * @return Long
	 */
	public static Long getLong(String val){
		Long l = null;
		try{
			// A value outside the long range or a decimal such as "1.5" fails and yields null.
			l = Long.parseLong(val);
		}catch (Exception e){
		}
		return l;
	}

	/**
	 * Check if the string is valid. if string is null or equals "" or "null" then the method
	 *  returns false; otherwise returns true;
	 * @param val. String to be checked
	 * @return boolean
	 */
	public static boolean isValidString(String val){
		// The "null" check is case-insensitive, so "NULL" and "Null" are also rejected;
		// whitespace-only strings such as " " pass.
		return ((val != null) && (!"".equals(val)) && (!"null".equals(val.toLowerCase())));
	}


	public static int getColor(int color){
		// Resolves a color resource id against the app Context with no theme; the argument is a
		// resource id, not a color value.
		return ResourcesCompat.getColor(RDAppManager.getInstance().getContext().getResources(), color, null);
	}
	/**
	 * Sets the image of the provided url to the image view. External urls are loaded through the image loader;
	 * local files are decoded and scaled to the screen width, keeping the aspect ratio.
	 * @param activity. Used to run ui thread
	 * @param view Image View in which image should be put. 
	 * @param url Image Url
	 */
	public static void setImageInView(final Activity activity, final ImageView view, String url){
		Logger.error(TAG, "setImageInView : =========> "+ url);
		// Asks the VM to collect garbage before a possibly large bitmap decode.
		System.gc();
		if(url == null){
			// A null url shows the avatar drawable, decoded on the calling thread and set on the
			// UI thread.
			final Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar );
			activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	view.setImageBitmap(icon);
		        }
		    });
		}else{
			try{
				if(isExternalURL(url)){
					Logger.debug(TAG, "setImageInView : url = " + url);
					ImageLoader instance = ImageLoader.getInstance();
					// Checks the image loader's disc cache first, so a cached image is set
					// straight from its file path without another load.
					File file = instance.getDiscCache().get(url);
					if(!file.exists()){
						// RGB_565 halves memory per pixel compared with ARGB_8888, and
						// IN_SAMPLE_INT lets the loader decode at a reduced integer sample size.
						DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
						ImageLoader.getInstance().displayImage(url, view, options);
					}else{
						view.setImageURI(Uri.parse(file.getAbsolutePath()));
					}
				}else{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Any non-external string is treated as a local file path; decodeFile returns
					// null when the file is missing or undecodable, and then nothing is shown.
					final Bitmap bitmap = BitmapFactory.decodeFile(url, options);
					if(bitmap != null ){

						activity.runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
								Double width = new Double(RDAppManager.getInstance().getScreenWidth());
								// Height over width of the source; for an 800x600 bitmap on a
								// 1080-pixel-wide screen, aspectRatio is 0.75 and the scaled
								// bitmap is 1080x810.
								float aspectRatio = new Float(bitmap.getHeight())/new Float(bitmap.getWidth());
								Double height = width * aspectRatio;
								Logger.debug(TAG, "WIdth = "+ width.intValue() + " : "+ height.intValue() +" : "+ bitmap.getHeight() + " : " +bitmap.getWidth() + ": " +aspectRatio);
								Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width.intValue(), height.intValue(), true);
								view.setImageBitmap(scaled);
								// A bitmap already at the target size comes back as it is and is shown, so it is kept.
								if(scaled != bitmap){
									bitmap.recycle();
								}
								System.gc();
					        }
					    });
					}
				}
			}catch(Exception e){
				Logger.error("Unable to download image", e);
			}
		}
	}

	/**
	 * Gets bitmap for the given url
	 * @param urlString String
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromURL(String urlString) {
		Bitmap bitmap = null;
		try{
			Logger.info(TAG, "Getting bitmap for url" +urlString);
			// A malformed string makes the URL constructor throw, which is caught and gives null.
			bitmap = getBitmapFromURL( new URL(urlString));
		}catch (Exception e){

		}
		return bitmap;
	}

	 /**
	  * Opens an HTTP connection and decodes the response body into a bitmap; returns null on any
	  * failure or when the data is not an image.
	  */
	 public static Bitmap getBitmapFromURL(URL url) {
		 HttpURLConnection connection = null;
		 Bitmap result = null;
		 try{
			 connection = (HttpURLConnection) url.openConnection();
			 connection.setDefaultUseCaches(true); 
			 connection.connect();
			 InputStream input = connection.getInputStream();
			 result = BitmapFactory.decodeStream(input);
		 }catch (Exception e){
			 Logger.error("Exception in getting bitmap", e);
		 }finally{
			 if(connection != null){
				 // The connection is released in every case, including after a decode failure.
				 connection.disconnect();
			 }
		 }
		 return result;
	    }

	public static Bitmap getBitmapFromInputStream(InputStream in){
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeStream(in);
		}catch (Exception e){
		}
		return bitmap;
	}


	/**
	 * Shares message on applications which can be used for sending content .
	 * @param heading heading of share content
	 * @param message message for share content
	 */
	
	public static void shareOnOtherApps(Activity currentActivity, String heading, String message) {
		Logger.debug(TAG, "shareOnOtherApps : "+ heading +": " + message );
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("text/plain");
		// The chooser always appears, titled with heading, even when only one app can handle
		// plain-text sends.
		currentActivity.startActivity(Intent.createChooser(sendIntent, heading));
	}

	public static void openEmailClient(Activity activity, String to, String subject, String body) {
	    StringBuilder builder = new StringBuilder();
	    // The recipient is percent-encoded into the mailto URI.
	    builder.append("mailto:" + Uri.encode(to));
	    // The body is only added when a subject is present, because it is joined with "&" after
	    // the "?subject=" query.
	    if (subject != null) {
	        // query encode the subject
	        builder.append("?subject=" + Uri.encode(subject));

	        // query encode the body
	        if (body != null) {
	            builder.append("&body=" + Uri.encode(body));
	        }
	    }

	    String uri = builder.toString();

	    // send it
	    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,  Uri.parse(uri));
	    activity.startActivity(intent);
	}



	/**
	 * Creates image from input view passed to it
	 * @param v View whose screenshot has to be created
	 * @return Bitmap of the view
	 */
	public static Bitmap getViewBitmap(View v) {
		System.gc();
		// Dropping focus and the pressed state keeps highlight states out of the captured image.
		v.clearFocus();
		v.setPressed(false);
		
		// If the view has per-pixel transparency, don't use the cache

		boolean willNotCache = v.willNotCacheDrawing();
		// Caching is forced on for the capture, and the old flag is restored afterwards.
		v.setWillNotCacheDrawing(false);
		// Reduce the color depth of the cache to use less memory

		int color = v.getDrawingCacheBackgroundColor();
		// Capturing over a transparent background; if a different background was set, the old
		// cache is destroyed so it is rebuilt with the new one.
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		if (color != Color.TRANSPARENT) {
		    v.destroyDrawingCache();
		}
		v.buildDrawingCache();
	
		Bitmap cacheBitmap = v.getDrawingCache();
		
		Bitmap bitmap = null;

		
		// The drawing cache is null when the view has no size or is too large to cache; the error
		// is logged with a stack trace and null is returned.
		if (cacheBitmap == null) {
		    Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
		    return null;
		}
		
		// A copy is taken before the drawing cache is destroyed, so the returned bitmap does not
		// depend on that cache.
		bitmap = Bitmap.createBitmap(cacheBitmap);
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		
		return bitmap;

	}

	/**
	 * Writes the bitmap as a JPEG at quality 85 into a fixed directory on external storage and
	 * returns the absolute path, or null on any failure. The bitmap is recycled after writing, so
	 * callers must not use it afterwards.
	 */
	public static String getImageFromBitmap(Bitmap bitmap, String fileName){
		String filePath = null;
		try{
			File root = Environment.getExternalStorageDirectory();
			String dirPath =  root.getAbsolutePath() + "/hocalwire";
			File dir = new File (dirPath);
			if (!dir.exists()){
			    // Missing parent directories are created; a file with the same name is
			    // overwritten.
			    dir.mkdirs();
			}
			File file = new File (dirPath, fileName);
	        OutputStream fOut = new FileOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	        fOut.flush();
	        fOut.close();
	        bitmap.recycle();
	        System.gc();
		    filePath = file.getAbsolutePath();
		}catch(Exception e){
			Logger.error(e);
		}
		return filePath;
	}
	
	/**
	 * Builds the share text as the heading, a newline, then the partner base URL joined to the
	 * item's relative url. When "android_app_url" is configured, a download line is added. For
	 * heading "Rain", partner URL P and url "/n/1", the message is "Rain\nP/n/1", plus the app
	 * line when present.
	 */
	public static void shareNewsOnOtherApps(Activity currentActivity, RDItem item) {
		String heading = item.getValueString("heading");
		String url = item.getValueString("url");
		url = RDPartnerConfigModel.getModel().getPartnerURL() + url;
		url = heading + "\n"+ url;
		String appLink =  RDPartnerConfigModel.getModel().getPartnerConfig("android_app_url",null);
		if(CommonUtils.isValidString(appLink)) {
			url = url + "\n\n Download App to Read More : "+ appLink;
		}
		shareNewsOnOtherApps(currentActivity, heading, url);
	}
	
	/**
	 * Sends the heading both as the subject and as the chooser title, with the message as the text
	 * body.
	 */
	public static void shareNewsOnOtherApps(Activity currentActivity, String heading, String message) {
		Intent sendIntent = new Intent();
		sendIntent.setType("text/plain");
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, heading);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		currentActivity.startActivity(Intent.createChooser(sendIntent, heading));
	}
	
	/**
	 * Same message building as shareNewsOnOtherApps, but the send goes to one app picked by name.
	 */
	public static void shareNewsOnSpecificApps(Activity currentActivity, RDItem item, String appName) {
		String heading = item.getValueString("heading");
		String url = item.getValueString("url");
		url = RDPartnerConfigModel.getModel().getPartnerURL() + url;
		url = heading + "\n"+ url;
		String appLink =  RDPartnerConfigModel.getModel().getPartnerConfig("android_app_url",null);
		if(CommonUtils.isValidString(appLink)) {
			url = url + "\n\n Download App to Read More : "+ appLink;
		}
		shareNewsOnSpecificApps(currentActivity, heading, url, appName);
	}
			
	public static void shareNewsOnSpecificApps(Activity currentActivity, String heading, String message, String appName) {
		Intent sendIntent = new Intent();
		sendIntent.setType("text/plain");
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, heading);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);         

		PackageManager pm = RDAppManager.getInstance().getContext().getPackageManager();
		// Lists every activity that accepts a plain-text send.
		List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
		boolean found = false;
		for (final ResolveInfo app : activityList) { 
		    Logger.error("shareNewsOnSpecificAppsshareNewsOnSpecificAppsshareNewsOnSpecificApps ", app.activityInfo.name);
			// Matching is by substring of the activity class name, so a short appName can match
			// several apps; the first in query order wins.
			if ( (app.activityInfo.name.contains(appName) ) ) { //if the activity name contains the intended app's name
		        final ActivityInfo activity = app.activityInfo; 
		        // Pointing the intent at that component makes the chooser open only the matched
		        // app.
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name); 
		        sendIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
		        sendIntent.setComponent(name); 
		        found = true;
		        currentActivity.startActivity( Intent.createChooser(sendIntent, heading) );
		        break;
		    }
		}
		if (!found){    
		     // Shown when no installed activity name contains appName.
		     Toast.makeText(currentActivity, "You Need to have app installed to share.", Toast.LENGTH_SHORT).show();
		}
		
	}

	public static void shareMultipleContentOnOtherApps(Activity currentActivity, String heading, String message, Bitmap imageBitmap) {
		Logger.debug(TAG, "share image bitmap = "+ imageBitmap);
		// Without a bitmap only the text is shared.
		if(imageBitmap == null){
			shareOnOtherApps(currentActivity, heading, message);
		}else{
			// A fixed file name, so each share replaces the previous image file.
			String imageName = "hocal_news_share.jpg";
			String file = getImageFromBitmap(imageBitmap, imageName);
			// An image that could not be saved is left out and the text is shared alone.
			if(file == null){
				shareOnOtherApps(currentActivity, heading, message);
				return;
			}
			// The saved image is deleted after 60000 ms, one minute, giving the receiving app time
			// to read it.
			deleteImageAfterTimeout(file, 60000);
			Logger.debug(TAG, "share image bitmap file = "+ file);

			Intent shareIntent = new Intent();
			shareIntent.setAction(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, heading);
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			shareIntent.setType("image/png");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			currentActivity.startActivity(Intent.createChooser(shareIntent, heading));
		}
	}

	/**
	 * Synchronized so scheduling and recreating the shared timer happen one caller at a time.
	 */
	private static synchronized void deleteImageAfterTimeout(final String fileName, final int timeout){
		// The timer is null after an earlier task has run, because each task cancels and clears
		// it.
		if(shareFileDeleteTimer == null){
			try{
				shareFileDeleteTimer = new Timer();
			}catch (Exception e) {
				Logger.error(e);
			}
		}
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				try{
					Logger.debug(TAG, "Timer task.: Deleting file" +fileName);
					File f = new File(fileName);
					// The file is deleted, then the timer is cancelled and cleared, so the next
					// share starts a fresh timer.
					f.delete();
					shareFileDeleteTimer.cancel();
					shareFileDeleteTimer = null;
				}catch (Exception e){
					Logger.error(e);
				}
			}
		};
		shareFileDeleteTimer.schedule(timerTask, timeout);
	}
	
	/**
	 * Measures the view with no size limits and lays it out at its natural size before capturing,
	 * so it also works for views not attached to a window.
	 */
	public static Bitmap getBitmapFromView(View v) {
		      v.setDrawingCacheEnabled(true);

		      v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		      v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		      v.buildDrawingCache(true);
		      
		      Logger.debug(TAG, "Drawable cache  = "+ v.getDrawingCache());

		      // The cache is copied before it is disabled, so the result stays valid after the
		      // cache is cleared.
		      Bitmap b = Bitmap.createBitmap(v.getDrawingCache());

		      v.setDrawingCacheEnabled(false); // clear drawing cache

		      return b;

		}
	/**
	 * Moves oldName to newName. It first tries File.renameTo and confirms the destination exists.
	 * If that fails, for example across storage volumes, it copies the bytes in 2048-byte chunks
	 * and deletes the source. Returns true when either path succeeds.
	 */
	public static boolean renameFile(File newName, File oldName){
    	boolean result = false;
    	if(oldName.renameTo(newName)){
    		result = true;
    		if(newName.exists()){
    			result = true;
    		}else{
    			result = false;
    		}
    	}
    	if(!result){
			try{
		   		InputStream is = new FileInputStream(oldName);
		   		BufferedInputStream bis = new BufferedInputStream(is);
		   		byte[] buffer = new byte[2048];
		    	int count;
		    	FileOutputStream fos = new FileOutputStream(newName);
		    	
				try {
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					fos.flush();
					is.close();
		    	    bis.close();
		    	    oldName.delete();
					result = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Logger.info(TAG, "******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
					fos.close();
					fos.flush();
					is.close();
		    	    bis.close();
					result = false;
				} catch (IOException e) {
					e.printStackTrace();
					fos.close();
					fos.flush();
					is.close();
		    	    bis.close();
		    	    Logger.info(TAG, "******* exception File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
					result = false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
    	return result;
    }

		public static float getDeviceDensity() {
				Context context = RDAppManager.getInstance().getContext();
				Resources resources = context.getResources();
				DisplayMetrics metrics = resources.getDisplayMetrics();
				// Density scale relative to the 160 dpi baseline; a 480 dpi screen gives 3.0.
				return metrics.densityDpi/160f;
		}

	public static int convertDpToPixel(float dp) {
		Context context = RDAppManager.getInstance().getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// For example, 40 dp at 480 dpi is 40 * 3.0 = 120 px; fractions are dropped by intValue.
		Float px = dp * (metrics.densityDpi/160f);
		return px.intValue();
	}

	public static float convertPixelsToDp(float px){
		Context context = RDAppManager.getInstance().getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 120 px at 480 dpi gives 40 dp, kept as a float.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}


	public static String getFormattedDateFromString(String str){
		return str;
	}

	public static int getProfileImageSize(){
		// Screen width minus 40 dp; a 1080-pixel screen at 480 dpi gives 1080 - 120 = 960.
		Double imageHeight = new Double(RDAppManager.getInstance().getScreenWidth()) - convertDpToPixel(40);
		return imageHeight.intValue();
	}

	public static int getNewsImageHeight(){
		// News images are 60% of the screen width; 1080 gives 648.
		Double imageHeight = new Double(RDAppManager.getInstance().getScreenWidth()) * 0.6;
		return imageHeight.intValue();
	}

	public static int getNewsHeadingHeight(){
		// Headings get 10% of the screen height; 1920 gives 192.
		Double imageHeight = new Double(RDAppManager.getInstance().getScreenHeight()) * 0.1;
		return imageHeight.intValue();
	}

	public static Bitmap getBitmapFromImageView(ImageView image){
		Bitmap bitmap = null;
		try{
			// Returns null when the drawable is null or is not a BitmapDrawable, because the cast
			// or the call throws and the exception is caught.
			bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
		}catch(Exception e){

		}
		return bitmap;
	}
	public static void showValidationDialogue(Activity activity, String message) {
		// With no activity or resources, only the call stack is logged and no dialog is shown.
		if(activity == null || activity.getResources() == null) {
			Logger.showCallStack();
		}
		else {
			showValidationDialogue(activity, null, message, activity.getResources().getString(R.string.button_label_dialog_cancel), false);	
		}
	}
	
	public static void showNewsLoadingDialogue(Activity activity, String message) {
		// The text goes in as the heading, with an empty message and button, so only the title and
		// the progress icon appear.
		showValidationDialogue(activity, message, "","", true);
	}
	
	/**
	 * Shows the common_dialog layout in a centered PopupWindow. The heading is rendered as HTML.
	 * The button row appears only when buttonText is valid, and without a listener the button
	 * simply dismisses the popup.
	 */
	public static void showCustomDialog(Activity activity, String heading, String message, String buttonText, View.OnClickListener listener){
		final View view = activity.getLayoutInflater().inflate(R.layout.common_dialog,null);
		final PopupWindow myPopupWindow = new PopupWindow(view,
		                                    ViewGroup.LayoutParams.WRAP_CONTENT,
		                                    ViewGroup.LayoutParams.WRAP_CONTENT);
		if(isValidString(heading)){
			TextView headingView = (TextView) view.findViewById(R.id.heading);
			headingView.setText(Html.fromHtml(heading));
			view.findViewById(R.id.wrapper_heading).setVisibility(View.VISIBLE);
		}
		if(isValidString(message)){
			TextView descriptionView = (TextView) view.findViewById(R.id.description);
			descriptionView.setText(message);
		}
		if(isValidString(buttonText)){
			TextView buttonView = (TextView) view.findViewById(R.id.button_bottom);
			buttonView.setText(buttonText);
			view.findViewById(R.id.wrapper_button_bottom).setVisibility(View.VISIBLE);
			if(listener != null){
				buttonView.setOnClickListener(listener);
			}else{
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(myPopupWindow.isShowing()){
							myPopupWindow.dismiss();
						}
					}
				});
			}
		}
		
		myPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	/**
	 * Builds and shows the tracked alert dialog. Each button dispatches an event through
	 * RDConnectionManager with the heading, message and its own label, then cancels the dialog.
	 * With a null activity the builder uses the application context and the dialogBox theme is not
	 * applied.
	 */
	public static void showValidationDialogue(Activity activity, String heading, String message, String buttonText, String buttonText2, boolean isLoading) {
		AlertDialog.Builder builder;
		if(activity == null) {
			builder = new AlertDialog.Builder(RDAppManager.getInstance().getContext());
		}
		else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogBox));
		}
		if(isValidString(message)){
			builder.setMessage(message);
		}
		// Copies held for the button callbacks, which need final values.
		final String headingfinal = heading;
		final String messageFinal = message;
		final String btnTextFinal = buttonText;
		builder.setCancelable(true);
		if(isValidString(heading)){
			builder.setTitle(heading);
		}
		if(isLoading){
			builder.setIcon(R.drawable.progress_bar_round);
			// A loading dialog sets the title even when heading is null or empty.
			builder.setTitle(heading);
		}
		if(isValidString(buttonText)){
			// The first label becomes the negative button and sends DIALOG_BTN_CLICKED1.
			builder.setNegativeButton(buttonText,
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	EventData d = new EventData(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, RDConnectionManager.getInstance().modelName);
					d.setProps("heading",headingfinal);
					d.setProps("description",messageFinal);
					d.setProps("buttonText",btnTextFinal);
					RDConnectionManager.getInstance().dispatchEvent(d);
		        	dialog.cancel();
		    }
		});
		}
		if(isValidString(buttonText2)){
			final String btntext2 = buttonText2;
			// The second label becomes the positive button and sends DIALOG_BTN_CLICKED2 with its
			// own label under "buttonText2".
			builder.setPositiveButton(buttonText2,
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	Logger.info(TAG,"btn 2 clicked");
		        	 EventData d = new EventData(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED2, RDConnectionManager.getInstance().modelName);
					 d.setProps("heading",headingfinal);
					 d.setProps("description",messageFinal);
					 d.setProps("buttonText2",btntext2);
					RDConnectionManager.getInstance().dispatchEvent(d);
		        	dialog.cancel();
		    }
		});
		}
		// Only one validation dialog is tracked; a visible one is hidden before the new one
		// replaces it.
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.hide();
			alertDialog = null;
		}
		alertDialog = builder.create();
		try{
			alertDialog.show();
		}catch (Exception e){
			// If show() throws, for example when the window is gone, the dialog is forgotten, so
			// isDialogVisible reports false.
			alertDialog = null;
		}
		
	}
	public static void showValidationDialogue(Activity activity, String heading, String message, String buttonText, boolean isLoading) {
		// Delegates with an empty second label, so no positive button is added.
		showValidationDialogue(activity, heading, message, buttonText,"",isLoading);
	}

	public static void hideDialog(){
		if(alertDialog != null && alertDialog.isShowing()){
			// Dialogs built by showDialog, showConfirmDialogue or startDateTimePicker are not
			// tracked here and are not hidden.
			alertDialog.hide();
			alertDialog = null;
		}
	}

	public static boolean isDialogVisible(){
		boolean b = false;
		if(alertDialog != null && alertDialog.isShowing()){
			b = true;
		}
		return b;
	}
/**
 * Looks up the dialling code for the SIM's country. Each CountryCodes entry is "code,ISO", and the
 * ISO part is compared with the SIM country in upper case. For a match such as "91,IN" it returns
 * "+91"; with no match it returns "+" alone.
 */
public static String getCountryZipCode(){
  String CountryZipCode="";
 
   TelephonyManager manager = (TelephonyManager)RDAppManager.getInstance()
		   .getContext().getSystemService(Context.TELEPHONY_SERVICE);
	
  String CountryID= manager.getSimCountryIso().toUpperCase();
  
  String[] countryCodes=RDAppManager.getInstance()
		  .getContext().getResources().getStringArray(R.array.CountryCodes);
  for(int i=0;i<countryCodes.length;i++){
    String[] fields=countryCodes[i].split(",");
    if(fields[1].trim().equals(CountryID.trim())){
      CountryZipCode=fields[0];
      break;
    }
  }
  
  return "+"+CountryZipCode;
}
	
	/**
	 * Advances the counter and returns the new value, so the first call returns 1. When the
	 * incremented value reaches Integer.MAX_VALUE, the counter resets to 0 and that call returns
	 * 0.
	 */
	public static Integer getMessageId() {

		Integer temp = messageId;
		messageId = messageId + 1;
		if(messageId < Integer.MAX_VALUE) {
			temp = messageId;
		}
		else {
			messageId = 0;
			temp = messageId;
		}
		return temp;
    }


	
	/**
	 * Null-safe equality: true when both are null or both hold equal text, and false when only one
	 * is null.
	 */
	public static boolean isStringSame(String str1, String str2){
		if(str1 == null && str2 == null){
			return true;
		}
		if(str1 != null && str1.equals(str2)){
			return true;
		}
		if(str2 != null && str2.equals(str1)){
			return true;
		}
		return false;
	}
	
	 /**
	  * Opens the module level rate app page in app market. 
	  * if app market is not found, it will open the play store rating page in browser
	  * @param context
	  */
	public static void openAppRating(Context context) {
	    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
	    boolean marketFound = false;

	    // find all applications able to handle our rateIntent
	    final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
	    // Searches the handlers of the store page for the Play Store app's package, so the page
	    // opens in that app rather than a browser.
	    for (ResolveInfo otherApp: otherApps) {
	        //we are looking for android market app's package name
	        if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

	            //if market app is found, make a component name obj from app info
	            ActivityInfo otherAppActivity = otherApp.activityInfo;
	            ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);

	            //make sure it does NOT open in the stack of your activity
	            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	            //set the component to be launched
	            rateIntent.setComponent(componentName);
	            context.startActivity(rateIntent);
	            marketFound = true;
	            break;
	        }
	    }
	    // if Android Market not found, use plain browser
	    if (!marketFound) {
	        // Without the store app, any handler of the web URL is used, usually a browser.
	        Intent webIntent = new Intent(Intent.ACTION_VIEW,
	                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
	        context.startActivity(webIntent);
	    }
	}
	
	public static void openMailClient(Activity activity){
		String to = activity.getResources().getString(R.string.app_feedback_email);
		String subject = activity.getResources().getString(R.string.app_feedback_subject);
		// An empty body still adds "&body=" after the subject.
		openEmailClient(activity, to, subject, "");
	}
	
	/**
	 * Shares the app invite using text from string resources. Each part is replaced by the
	 * signed-in user's inviteMessage or inviteHeading when that value is valid.
	 */
	public static void shareOnOtherApps(Activity activity){
		String heading = activity.getResources().getString(R.string.app_share_heading);
		String message = activity.getResources().getString(R.string.app_share_message);
		RDItem item = RDUserModel.getModel().getMyUserItem();
		if(item != null){
			if(isValidString(item.getValueString("inviteMessage"))){
				message = item.getValueString("inviteMessage");
			}
			if(isValidString(item.getValueString("inviteHeading"))){
				heading = item.getValueString("inviteHeading");
			}
		}
		CommonUtils.shareOnOtherApps(activity, heading, message);
	}

	public static boolean isExternalURL(String str){
		boolean b = false;
		if( str != null ){
			if( str.indexOf("http://") == 0 || str.indexOf("https://") == 0 || str.indexOf("www.") == 0 || str.indexOf("//") == 0 ){
				b = true;
			}
		}
		return b;
	}
	
	public static void openURL(Activity activity, String url){
		Intent webIntent = new Intent(Intent.ACTION_VIEW,
		        Uri.parse(url));
		// Throws ActivityNotFoundException when no app can open the URL.
		activity.startActivity(webIntent);
	}

	public static String getNewsImageURL(String primaryImageId){
		// Defaults to a 250x150 news thumbnail.
		return getNewsImageURL(primaryImageId, 250, 150);
	}

	public static String getNewsImageURL(String primaryImageId, int width, int height){
		String url = null;
		if(primaryImageId == null){
			url = null;
		}else{
			// Parameters start with "&", so they extend the query already in the image server URL;
			// a null id gives null.
			url = RDConnectionManager.getInstance().getImageServerURL() + 
					"&type="+ CommonConstants.IMAGE_TYPE_NEWS + 
					"&uid="+primaryImageId + "&width="+width+ "&height="+ height;
		}
		return url;
	}

	public static String getNewsVideoURL(String primaryImageId){
		String url = null;
		if(primaryImageId == null){
			url = null;
		}else{
			// Ids starting with "yt_" refer to YouTube videos; the part after the prefix is the
			// video id used for the thumbnail.
			if(primaryImageId.indexOf("yt_") == 0){
				String videoId = primaryImageId.replace("yt_", "");
				url = CommonUtils.getYouTubeThumb(videoId);
			}else{
				url = RDConnectionManager.getInstance().getVideoServerURL() + 
						"&type="+ CommonConstants.IMAGE_TYPE_NEWS + 
						"&uid="+primaryImageId;
			}
		}
		return url;
	}

	/**
	 * Builds the default, smaller YouTube thumbnail URL for a video id.
	 */
	public static String getYouTubeThumb(String videoId){
		return "http://img.youtube.com/vi/" + videoId +"/default.jpg";
	}

	/**
	 * Builds the larger "sddefault" thumbnail URL for the same video id.
	 */
	public static String getYouTubeThumbSD(String videoId){
		return "http://img.youtube.com/vi/" + videoId +"/sddefault.jpg";
	}
	
	/**
	 * Builds a custom dialog from the RDM's properties. Missing values hide their views: heading,
	 * description, cancel row and action button. The dialog here is a local variable, so
	 * hideDialog does not affect it.
	 */
	public static void showDialog(final Activity activity, RDM rdm){
		if(activity == null ){
			Logger.debug(TAG, "Activity is null : returning");
		}else{
			String heading = rdm.getRDMProperty("heading");
			String description = rdm.getRDMProperty("description");
			final String dialogType = rdm.getRDMProperty("dialogType");
			String cancelButton = rdm.getRDMProperty("cancelButton");
			String actionButton = rdm.getRDMProperty("actionButton");
			final String url = rdm.getRDMProperty("url");
			final String action = rdm.getRDMProperty("action");
			Logger.debug(TAG, "heading = "+ heading +" : "+ description +" : "+ dialogType +" : "+cancelButton+" : "+actionButton);
			View dialogView = View.inflate(activity, R.layout.custom_dialog_layout, null);
			TextView headingView = (TextView)dialogView.findViewById(R.id.dialogHeading);
			TextView descriptionView = (TextView)dialogView.findViewById(R.id.dialogDescription);
			LinearLayout cancelButtonlayout = (LinearLayout) dialogView.findViewById(R.id.cancel_button_wrapper);
			TextView cancelButtonText= (TextView) dialogView.findViewById(R.id.dialog_cancel_button);
			TextView actionButtonText = (TextView) dialogView.findViewById(R.id.dialog_action_button);
			
			if(isValidString(heading)){
				headingView.setText(heading);
			}else{
				headingView.setVisibility(View.GONE);
			}
			
			Logger.debug(TAG, "Setting description 1: "+ description);
			
			if(isValidString(description)){
				Logger.debug(TAG, "Setting description 2: "+ description);
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}else{
				descriptionView.setVisibility(View.GONE);
			}
			
			if(isValidString(cancelButton)){
				cancelButtonText.setText(cancelButton);
			}else{
				cancelButtonlayout.setVisibility(View.GONE);
			}
			
			if(isValidString(actionButton)){
				actionButtonText.setText(actionButton);
			}else{
				actionButtonText.setVisibility(View.GONE);
			}
			
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setInverseBackgroundForced(true);
			alertDialog.setView(dialogView);
			alertDialog.show();
			dialogView.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			dialogView.findViewById(R.id.dialog_action_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An EXT_URL dialog opens its url; every action click then dismisses the
					// dialog.
					if(CommonConstants.DIALOG_TYPE.EXT_URL.name().equals(dialogType)){
						CommonUtils.openURL(activity, url);
					}else if(CommonConstants.DIALOG_TYPE.ACTION.name().equals(dialogType)){
					}
					alertDialog.dismiss();
				}
			});
		}
	}
	
	public static void setPageTransform(ViewPager pager){
		ViewPager.PageTransformer transformer = new ViewPager.PageTransformer(){
			@Override
			public void transformPage(View page, float position) {
				// Only a page between 0 and 1, moving out to the right, is changed; every other
				// page is reset to normal.
				if (position > 0 && position < 1) {
		    		float alpha = 1 - position;
		    		// At position 0.5 the page has alpha 0.5, scales to 0.75 + 0.25 * 0.5 = 0.875,
		    		// and shifts left by half its width.
		    		float scaleFactor = MIN_SCALE_DEPTH + (1 - MIN_SCALE_DEPTH)
		                    * (1 - Math.abs(position));
		    		// Shifting by -width * position cancels the pager's own slide, so the page
		    		// stays in place while it fades and shrinks behind the incoming one.
		    		float translate = page.getWidth() * -position;

		    		page.setAlpha(alpha);
		    		page.setTranslationX(translate);
		    		page.setScaleX(scaleFactor);
		    		page.setScaleY(scaleFactor);
		    	} else {
		    		page.setAlpha(1);
		    		page.setTranslationX(0);
		    		page.setScaleX(1);
		    		page.setScaleY(1);
		    	}
		    }
		};
		// true draws pages in reverse order, so the incoming page is drawn over the one fading
		// out.
		pager.setPageTransformer(true, transformer);
	}
	
	public static void hideKeyPad(View view){
		if(view != null){
			InputMethodManager imm = (InputMethodManager)RDAppManager.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the view's window token; null views are ignored.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	public static void showKeyPad(View view){
		if(view != null)
		{
		InputMethodManager imm = (InputMethodManager)RDAppManager.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view usually needs focus for the keyboard to open.
		imm.showSoftInput(view, 0);
		}
	}
	public static boolean isValidEmailAddress(String enteredEmail) {
		// Local part from the allowed character set, then "@", then either a bracketed IPv4
		// literal or dotted labels ending in a top-level part of two or more letters.
		String EMAIL_REGIX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern pattern = Pattern.compile(EMAIL_REGIX);
		// enteredEmail must not be null, because matcher throws on null input.
		Matcher matcher = pattern.matcher(enteredEmail);
		return (!enteredEmail.isEmpty() && matcher.matches());
	}

	public static boolean isYouTubeVideo(RDItem item){
		boolean isYouTubeVideo = false;
		String primaryImageId = item.getValueString("primaryImageId");

		// YouTube items are marked by a primaryImageId that starts with "yt_".
		if(primaryImageId != null && primaryImageId.indexOf("yt_") == 0){
			isYouTubeVideo = true;
		}
		return isYouTubeVideo;
	}

	public static void playVideo(Activity activity, String videoId, String newsId){
		// Starts the YouTube player screen with extras "videoId" and "newsId".
		Intent intent = new Intent(activity, YoutubeVideoPlayerActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("newsId", newsId);
		activity.startActivity(intent);
	}

	/**
	 * Maps a case-insensitive name to a code: AUDIO is 1, VIDEO is 2, YOU_TUBE is 3, and anything
	 * else is 0. mediaType must not be null.
	 */
	public static int getMediaType(String mediaType){
		int type = 0;
		String s = mediaType.toUpperCase();
		if(s.equals("AUDIO")){
			type = 1;
		}else if(s.equals("VIDEO")){
			type = 2;
		}else if(s.equals("YOU_TUBE")){
			type = 3;
		}
		return type;
	}
	
	public static boolean isMyLocationRequest(EventData d, String id){
		boolean isMyId = false;
		Logger.info(TAG, "id passed for check**********" +id);
		if(isValidString(id)){
			// The event must carry a "requestIds" list; the result is true only when id is valid
			// and appears in it.
			ArrayList<String> ids = (ArrayList<String>)d.getProps("requestIds");
			Logger.info(TAG, "Ids from events are" +ids);
			if(ids.size() == 0){
				return false;
			}else{
				for(int i=0;i<ids.size();i++){
					if(ids.get(i).equals(id))
					{
						return true;
					}
				}
			}
		}
		return isMyId;
	}

	public static String getImageUrl(String id, boolean isProfile, int type){
		// Profile images use type 1, a userId parameter and 80x80; other images use the given
		// type, a uid parameter and 500x300.
		String url =RDConnectionManager.getInstance().getImageServerURL()+(isProfile?"&type=1":"&type="+type)
				+(isProfile?"&userId="+id:"&uid="+id)+(isProfile?"&width=80":"&width=500")+
				(isProfile?"&height=80":"&height=300");
		return url;
	}

	private static View.OnClickListener getImageClickListener(final Activity activity, final RDBaseModel model){
		View.OnClickListener imageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View viewClicked) {
				// The view tag must have the form "<id>##<index>" with an integer index; any other
				// tag throws.
				String tag = (String)viewClicked.getTag();
				Logger.info(TAG, "tag for click is"+tag);
				String[] tagParts = tag.split("##");
				String id = tagParts[0];
				String index = tagParts[1];
				Logger.info(TAG, "index is:"+index);
				int imageIndex=Integer.valueOf(index);


				RDItem item = model.getItem(id);
				if(item != null){
					ArrayList<GalleryItem> items = (ArrayList<GalleryItem>)item.getValueObject("mediaItems");
					if(items != null && items.size() < (imageIndex-1)){

					}
				}
			}
		};
		return imageClickListener;
	}

	/**
	 * Sizes the image from dimension resources, using LinearLayout params, so the view must sit in
	 * a LinearLayout. The 10-unit padding is in raw pixels.
	 */
	public static void setSmallImageScrollDimensions(ImageView imageView){
		int width = RDAppManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_width);
		int height = RDAppManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.horizontal_scroll_image_height);
		Logger.debug(TAG, "ImageView height = "+height + " : width = "+ width);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		imageView.setPadding(10, 10, 10, 10);
	}

	public static String capitalizeFirstLetter(String original) {
		if (original == null || original.length() == 0) {
			return original;
		}
		// "news" becomes "News"; null and empty input are returned unchanged.
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}


	public static void showConfirmDialogue(Activity activity, String message,String buttonPositive, String buttonNegative, DialogInterface.OnClickListener listener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogBox));
			builder.setMessage(message);
			// The negative button has no listener, so it only closes the dialog.
			builder.setPositiveButton(buttonPositive,listener).setNegativeButton(buttonNegative, null).show();
	}

	public static void startDateTimePicker(final Activity activity, final TextView time, final DateTimeSelectedListner listener) {
		// The theme is set before inflating, so the picker views pick up CustomThemeDate.
		activity.setTheme(R.style.CustomThemeDate); 
		final View dialogView = View.inflate(activity,R.layout.date_time_picker_dailog, null);

		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DatePicker datePicker = (DatePicker)dialogView.findViewById(R.id.date_picker);
				TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.time_picker);

				// DatePicker months are zero-based, as GregorianCalendar expects; seconds are
				// always 0.
				Calendar calendar = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(),
						datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				// The result is written to the optional TextView, passed to the optional listener,
				// and then the dialog is dismissed.
				String dt = DateTimeUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
				if(time!= null)
					time.setText(dt);
				if(listener != null){
					listener.onDateSelected(dt);
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(dialogView);
		alertDialog.setInverseBackgroundForced(true);
		alertDialog.show();


	}


	/**
	 * Callback for startDateTimePicker; it receives the selection formatted as "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	public interface DateTimeSelectedListner
	{
		public abstract void onDateSelected(String dateTime);
	}



	public static void setupScreenToDialog(Activity activity, LinearLayout layout){
		// Get the screen's display metrics
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// 90% of the screen width: 1080 gives 972.
		width = new Double(width * 0.9).intValue();
		// FrameLayout params, so the layout's parent must be a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(params);

	}
	
	public static void showDestinationActivity(Activity activity, CommonConstants.SCREEN activityName, HashMap<String,String> params){
		if(activityName.equals(CommonConstants.SCREEN.DASHBOARD)){
			RDAppNavigation.openDashboard(activity);
		}else if(activityName.equals(CommonConstants.SCREEN.NEWS_DETAILS)){
			// params must be non-null and hold "newsId" for the details screen.
			RDAppNavigation.openNewsDetails(activity, params.get("newsId"), CommonConstants.NEWS_TYPE.NEWS);
		}else if(activityName.equals(CommonConstants.SCREEN.COMMENTS)){
		}else if(activityName.equals(CommonConstants.SCREEN.ADD_DETAILS)){
			RDAppNavigation.openSelectData(activity, params);
		}else if(activityName.equals(CommonConstants.SCREEN.CREATE_FEED)){
			RDAppNavigation.openCreateStory(activity);
		}else if(activityName.equals(CommonConstants.SCREEN.ASSIGNMENT_DETAILS)||activityName.equals(CommonConstants.SCREEN.ASSIGNMENT)){
		}
		else {
			// Screens with no branch of their own fall back to the dashboard.
			Logger.info(TAG,"showDestinationActivity: default case - opening dashboard");
			RDAppNavigation.openDashboard(activity);
		}
	}

	/**
	 * Matches the enum name exactly and case-sensitively; null or unknown names give CREATE_FEED.
	 */
	public static CommonConstants.SCREEN getScreen(String screen){
		for(CommonConstants.SCREEN s : CommonConstants.SCREEN.values()){
			if(s.name().equals(screen)){
				return s;
			}
		}
		return CommonConstants.SCREEN.CREATE_FEED;
	}
	
	public static String getDistanceStringBetweenPoints(Double lat1, Double lng1, Double lat2, Double lng2) {
		String str = null;
		if(lat1 != null && lat2 != null && lng1 != null && lng2 != null) {
			try {
				Double distance = getDistanceBetweenPoints(lat1, lng1, lat2, lng2);
				// Over 1000 m the distance is shown in km: 150000 m gives "150 Km". Below 100 km
				// one decimal is kept by truncation: 1234 m gives 1.234, then 12.34, then 12, then
				// 1.2, shown as "1.2 Km". Exactly 1000 m or less gives whole metres, so 850.7
				// becomes "850 m".
				if(distance > 1000) {
					distance = distance / 1000;
					if(distance > 100) {
						str = distance.intValue() + " Km";
					} else {
						distance = distance*10;
						distance = new Double(distance.intValue())/10;
						str = distance + " Km";
					}
				} else {
					str = distance.intValue() + " m";
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			
		}
		return str;
	}
	
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6378137 m; arguments are in
	 * degrees.
	 */
	public static Double getDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
	    double earthRadius = 6378137; // meters
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    Double dist = earthRadius * c;

	    return dist;
	}
	
	public static String generateRandomString(String prefix){
		return generateRandomString(prefix, 32);
	}
	
	public static String generateRandomString(String prefix, int length){
		// SecureRandom picks each character independently.
		Random randomGenerator = new SecureRandom();
		int size = TOKEN_STRING.length();
		
		String randomString = prefix;
		for(int i=0;i<length; i++) {
			int randomInt = randomGenerator.nextInt(size);
			randomString = randomString + TOKEN_STRING.charAt(randomInt);
		}
		// The whole result, prefix included, is upper-cased, so generateRandomString("ab", 3)
		// gives "AB" plus three characters from 0-9 and A-Z; a null prefix yields "NULL" first.
		return randomString.toUpperCase();
	}
}
