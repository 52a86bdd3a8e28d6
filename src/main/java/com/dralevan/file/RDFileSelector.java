/*
 * Launches a gallery picker, a camera or a video recorder for the requested upload type, then
 * turns the returned result into a file path and sends it as an event through the connection
 * manager. The static fields fileName and uploadType carry state from createAndStartActivity to
 * onActivityResult. The host activity must therefore forward its result to onActivityResult after
 * each launch, and a second launch before that result arrives overwrites the first one's state.
 * Gallery picks are resolved through a content resolver query for the media DATA column. Camera
 * results are rebuilt from the stored file name. Helpers also empty the upload directory and write
 * bitmaps out as PNG files.
 */
package com.dralevan.file;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.common.CommonConstants.UPLOAD_TYPE;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.network.RDConnectionManager;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class RDFileSelector {

	/**
	 * Request code shared by image and video capture; onActivityResult sends it to the camera
	 * branch, where uploadType alone decides between image and video.
	 */
	public static final int PICTURE_RESULT = 100;
	/**
	 * Request code for gallery and file picks, also reused when the picker is relaunched after a
	 * result with no data URI.
	 */
	public static final int ACTIVITY_SELECT_IMAGE = 101;

	/**
	 * Extra key under which the absolute path of the pre-created camera file is passed to the
	 * camera intent.
	 */
	private static final String EXTRA_FILENAME = "FILE_NAME";
	/**
	 * Directory under the external storage root that holds camera images; cleanupDir empties it at
	 * the start of every createAndStartActivity call.
	 */
	private static final String UPLOAD_DIR = "/hocalwire/uploaded/";
	/**
	 * Name of the latest camera file, set at launch and joined back to a directory in
	 * onActivityResult; a new capture overwrites it.
	 */
	private static String fileName;
	private boolean isActivityLaunched;

	private static final String TAG="RDFileSelector";
	/**
	 * Type of the pending request; onActivityResult reads it to tell a recorded video from a
	 * captured image.
	 */
	private static UPLOAD_TYPE uploadType;
	
	/**
	 * A null type returns at once with no state changed. A type that matches none of the branches
	 * still clears the upload directory but starts nothing.
	 */
	public static void createAndStartActivity(Activity ctx,UPLOAD_TYPE type){	

			if(type == null){
				return;
			}
			
			uploadType = type;
			
			// Runs before every launch, so an image left by an earlier request is deleted before a
			// new file is created in the same directory.
			cleanupDir();

			if(uploadType == UPLOAD_TYPE.IMAGE){
				Logger.debug(TAG, "Entering Upload from phone" );
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				// Intent.setType clears the data URI set in the constructor, so the pick is made
				// by MIME type alone and is limited here to images.
				intent.setType("image/*");
				ctx.startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
			}else if(uploadType == UPLOAD_TYPE.FILE){
				Logger.debug(TAG, "Entering Upload from phone" );
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				// The same pick action, but the wildcard type lets the user choose any kind of
				// file.
				intent.setType("*/*");
				ctx.startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
			}
			else if(uploadType == UPLOAD_TYPE.CAMERA_IMAGE){

				Logger.debug(TAG, "Entering Camera Case" );

				// The millisecond timestamp keeps names distinct between captures; the same name
				// is later joined to UPLOAD_DIR in onActivityResult.
				fileName = "hocal_i_"+System.currentTimeMillis()+".jpg";

				ContentValues values = new ContentValues();  

				values.put(MediaStore.Images.Media.TITLE, fileName);  
				values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");

				String path = Environment.getExternalStorageDirectory().getPath() + UPLOAD_DIR;  
				File dir = new File(path);
				// mkdirs also creates missing parent directories, so the first capture after
				// install has a target directory.
				if(!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path, fileName);
				try {
					// The empty file is created ahead so the camera has a concrete target; an
					// IOException is only printed, and the intent is still sent.
					file.createNewFile();

				} catch (IOException e) {

					e.printStackTrace();

				}
				// A file URI given as EXTRA_OUTPUT makes the camera app write the full-size image
				// to that file, not return a thumbnail in the result intent.
				Uri imageUri = Uri.fromFile(file);  
				Logger.debug(TAG, "Image URI: "+imageUri);

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cameraIntent.putExtra(EXTRA_FILENAME, file.getAbsolutePath());
				ctx.startActivityForResult(cameraIntent, PICTURE_RESULT);
			}else if(uploadType == UPLOAD_TYPE.CAMERA_VIDEO){
				Logger.debug(TAG, "Entering Camera video" );

				fileName = "hocalwire_v_"+System.currentTimeMillis()+".mp4";

				ContentValues values = new ContentValues();  

				values.put(MediaStore.Images.Media.TITLE, fileName);  
				values.put(MediaStore.Images.Media.DESCRIPTION,"Video capture by camera");

				
				// Recording is set to 480p at the first quality entry, HIGH, with the recording
				// time shown.
				CaptureConfiguration configuration = createCaptureConfiguration();

				Intent intent = new Intent(ctx, VideoCaptureActivity.class);
				intent.putExtra("com.jmolsmobile.extracaptureconfiguration", configuration);
				// Only the bare file name is passed; onActivityResult expects the recording under
				// the Movies directory of external storage.
				intent.putExtra("com.jmolsmobile.extraoutputfilename", fileName);
				ctx.startActivityForResult(intent,PICTURE_RESULT );
			
			}

	}

	/**
	 * includeRecordingTime is a constant true, so the time overlay is always enabled.
	 */
	private static CaptureConfiguration createCaptureConfiguration() {
		PredefinedCaptureConfigurations.CaptureResolution mResolution = PredefinedCaptureConfigurations.CaptureResolution.RES_480P;
		PredefinedCaptureConfigurations.CaptureQuality mQuality = RDFileSelector.getQuality(0);
		CaptureConfiguration.Builder builder = new CaptureConfiguration.Builder(mResolution, mQuality);
		final boolean includeRecordingTime = true;
		if (includeRecordingTime) {
			builder.showRecordingTime();
		}
		return builder.build();
	}

	/**
	 * Maps position 0, 1 and 2 to HIGH, MEDIUM and LOW; any other position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static PredefinedCaptureConfigurations.CaptureQuality getQuality(int position) {
		PredefinedCaptureConfigurations.CaptureQuality[] defaultQualities = {
				PredefinedCaptureConfigurations.CaptureQuality.HIGH,
				PredefinedCaptureConfigurations.CaptureQuality.MEDIUM,
				PredefinedCaptureConfigurations.CaptureQuality.LOW};
		return defaultQualities[position];
	}

	/**
	 * Maps position 0, 1 and 2 to 1080p, 720p and 480p; any other position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static PredefinedCaptureConfigurations.CaptureResolution getResolution(int position) {
		PredefinedCaptureConfigurations.CaptureResolution[] predefinedResolutions = {
				PredefinedCaptureConfigurations.CaptureResolution.RES_1080P,
				PredefinedCaptureConfigurations.CaptureResolution.RES_720P,
				PredefinedCaptureConfigurations.CaptureResolution.RES_480P};
		return predefinedResolutions[position];
	}


	/**
	 * Call this from the host activity's result callback with the arguments unchanged. For the two
	 * known codes, a result other than RESULT_OK is dropped silently.
	 */
	public static void onActivityResult(Activity ctx,int requestCode, int resultCode, Intent imageReturnedIntent) {

		switch(requestCode) {
		case PICTURE_RESULT:
			Logger.debug(TAG, "onActivityResult : Inside picture Result: "+resultCode);
			if(resultCode == Activity.RESULT_OK){

				// Assumes the recorder saved the video under Movies with the name chosen at
				// launch; this path is used only in the video branch.
				String camerafilePath = Environment.getExternalStorageDirectory().getPath() +"/Movies/"+ fileName;  

				if(uploadType == UPLOAD_TYPE.CAMERA_VIDEO){
					processVideoFromCamera(camerafilePath);
				}else{
					// The camera writes the image to the file created in the upload directory
					processImageFromCamera(Environment.getExternalStorageDirectory().getPath() + UPLOAD_DIR + fileName);
				}
			}
			break;
		case ACTIVITY_SELECT_IMAGE:

			Logger.debug(TAG, "onActivityResult : Inside select Image : "+resultCode);

			if(resultCode == Activity.RESULT_OK){
				processSelectedMedia(ctx, imageReturnedIntent);
			}

			break;

		// Any other request code reaches this toast, even one from an unrelated activity.
		default:			
			Toast.makeText(ctx, "Failed to get image from Camera", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the recorded video path as VIDEO_RECORD_FINISHED; no check is made that the file
	 * exists.
	 */
	private static void processVideoFromCamera(String cameraVideoPath){
		Logger.debug(TAG, "SELECTION DONE:Video is ready to upload server"+cameraVideoPath);
		dispatchEvent(ALL_EVENTS.VIDEO_RECORD_FINISHED, cameraVideoPath);
	}

	/**
	 * Any exception from dispatching is printed and swallowed, so the caller gets no sign of
	 * failure.
	 */
	private static void processImageFromCamera(String camerafilePath) {
		Logger.debug(TAG, "pic is not null! Uploading...");

		try {
			Logger.debug(TAG, "SELECTION DONE: Image is ready for upload : "+camerafilePath);

			dispatchEvent(ALL_EVENTS.IMAGE_CAPTURED_FINISHED,camerafilePath);						


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the picked content URI to a filesystem path through the DATA column, then routes on
	 * the URI text to the video or image handler. Each failure shows a toast and stops. A null URI
	 * instead relaunches the picker with any MIME type.
	 */
	private static void processSelectedMedia(Activity ctx, Intent imageReturnedIntent){
		Uri selectedImage = imageReturnedIntent.getData();

		// DATA is the same inherited column in every MediaStore media table, so this query also
		// works for image and video URIs.
		String[] filePathColumn = { MediaStore.Audio.Media.DATA };


		Logger.debug(TAG,"selectedImage: "+selectedImage);
		if(selectedImage != null){
			Cursor cursor = ctx.getContentResolver().query(selectedImage,filePathColumn, null, null, null);

			if(cursor == null){
				Toast.makeText(ctx, "Please select an image from gallery", Toast.LENGTH_LONG).show();
			}else{
				// The result of moveToFirst is not checked; on an empty cursor, getString below
				// throws, is caught, leaves the path null, and the null-path toast also shows.
				cursor.moveToFirst();

				if(filePathColumn != null && filePathColumn.length != 0 && filePathColumn[0] != null){

					// getColumnIndex returns -1 when the provider has no such column;
					// getString(-1) then throws and is handled the same way.
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String  galleryfilePath = null;

					try{
						galleryfilePath = cursor.getString(columnIndex);
						Logger.debug(TAG,"galleryfilePath: "+galleryfilePath);
					}catch (Exception e) {
						Toast.makeText(ctx, "Please select an image from gallery", Toast.LENGTH_LONG).show();
					}

					if(galleryfilePath == null){
						Toast.makeText(ctx, "Please select an image from gallery", Toast.LENGTH_LONG).show();
					}else{

						cursor.close();

						/**
						 *  Video and audio URIs are handled as video
						 */
						if(selectedImage.toString().contains("/video/") || selectedImage.toString().contains("/audio/")){
							processSelectedVideo(ctx, galleryfilePath);
						}else{
							processSelectedImage(ctx, galleryfilePath);
						}					

					}	 

				}else{
					Toast.makeText(ctx, "Please select an image from gallery", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			Toast.makeText(ctx, "Please select from gallery", Toast.LENGTH_LONG).show();

			// This relaunch carries no data URI, and its result returns through the same
			// ACTIVITY_SELECT_IMAGE case.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("*/*");
			ctx.startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);

		}
	}

	/**
	 * Sends the picked path as FILE_SELECTION_FINISHED; an exception while dispatching is printed
	 * and shown to the user as a toast.
	 */
	private static void processSelectedImage(Activity ctx,String galleryfilePath){
		Logger.debug(TAG,"processSelectedImage : "+galleryfilePath);
		BitmapFactory.Options opt = new BitmapFactory.Options();			    
		final StringTokenizer st = new StringTokenizer(galleryfilePath, "/");  							
		while (st.hasMoreTokens()) {
			st.nextToken();
		}

		try {
			Logger.debug(TAG, "SELECTION DONE: Selected Image is ready for upload."+galleryfilePath);
			dispatchEvent(ALL_EVENTS.FILE_SELECTION_FINISHED,galleryfilePath);								

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "Error uploading image. Please select image from phone gallery only.", Toast.LENGTH_LONG).show();
		}

	}	

	/**
	 * Wraps the path in EventData under the key "filePath", tagged with the connection manager's
	 * current modelName, and hands it to the manager's dispatcher; every result of this class
	 * leaves through here.
	 */
	private static void dispatchEvent(ALL_EVENTS eventType,String filePath){
		EventData d = new EventData(eventType,RDConnectionManager.getInstance().modelName);											
		d.setProps("filePath",filePath);
		RDConnectionManager.getInstance().dispatchEvent(d);		
	}

	/**
	 * Uses the same event type as picked images, so receivers cannot tell a picked video from a
	 * picked image by event type.
	 */
	private static void processSelectedVideo(Activity ctx,String galleryfilePath){
		try {
			Logger.debug(TAG, "SELECTION DONE: Selected video is ready for upload."+galleryfilePath);

			dispatchEvent(ALL_EVENTS.FILE_SELECTION_FINISHED, galleryfilePath);

		} catch (Exception e) {
			Toast.makeText(ctx, "Uploading of video failed", Toast.LENGTH_LONG).show();
		}


	}

	/**
	 * ROTATE_90 gives 90, ROTATE_180 gives 180 and ROTATE_270 gives 270; flipped, normal and
	 * unknown orientation values all give 0.
	 */
	private static float exifOrientationToDegrees(final int exifOrientation){
		if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		}
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		}
		else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			return 270;
		}
		else
		{
			return 0;
		}
	}


	/**
	 * Empties UPLOAD_DIR but keeps the directory itself; a missing directory is skipped.
	 */
	public static void cleanupDir(){
		String path = Environment.getExternalStorageDirectory().getPath() + UPLOAD_DIR;  
		File f = new File(path);
	
		if(f != null && f.exists()){			
			deleteFile(f);
		}
	}


	/**
	 * Recursively deletes everything inside f but not f itself. Each subdirectory is emptied
	 * before its own delete because File.delete fails on a non-empty directory. If f cannot be
	 * listed, list returns null and nothing happens. Failed deletes are ignored.
	 */
	public static void deleteFile(File f){
		String[] flist = f.list();
		
		if(flist != null){
			for(int i =0;i<flist.length;i++){
				File temp = new File(f.getAbsolutePath()+"/"+flist[i]);
				if (temp.isDirectory())
				{
					deleteFile(temp);					
					temp.delete();
				}
				else
				{
					temp.delete();
				}
			}
		}
	}

	/**
	 * Replaces any file at the path with a PNG of b; PNG is lossless, so the quality value 100 has
	 * no effect. If the stream cannot be opened, out stays null, and the NullPointerException from
	 * close is swallowed by the Throwable catch.
	 */
	public static void saveBitmapAsImage(Bitmap b,String file){			

		File f = new File(file);
		if(f.exists()){
			f.delete();
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{out.close();} catch(Throwable ignore) {}
		}		
	}
}
