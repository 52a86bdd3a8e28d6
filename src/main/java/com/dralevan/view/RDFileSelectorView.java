/*
 * Shows a row of square buttons that start image capture, video capture, file picking or audio
 * recording, then uploads each resulting file while listing a thumbnail with a progress ring in a
 * horizontal preview strip. A button click registers this view with RDConnectionManager for the
 * matching completion event and starts the selection through FileUtil. onNotify later receives the
 * file path and builds a thumbnail. It then starts FileUtil.uploadFile with a
 * FileUploadProgressListener tied to that thumbnail. Thumbnails and galleryItems are both inserted
 * at index 0, so a strip index also serves as a gallery position.
 */
package com.dralevan.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevan.R;
import com.dralevan.common.AnalyticsTrackerUtils;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.file.FileUtil;
import com.dralevan.file.RDProgressListener;
import com.dralevan.gallery.GalleryItem;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.utils.RecordingUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * init must be called before the view is used: the constructors only read XML flags, and the
 * buttons, preview layouts and galleryItems are created in init.
 */
public class RDFileSelectorView extends LinearLayout implements View.OnClickListener, Observer {

    private static final String TAG = "RDFileSelectorView";

    private Activity activity;
    private ArrayList<GalleryItem> galleryItems;
    private LinearLayout mediaPreviewLayout;
    private LinearLayout mediaPreviewLayoutWrapper;
    private LinearLayout updateUpload,updateCaptureVideo,updateCaptureImage,updateAudio;
    private boolean isRecording = false;
    private ProgressDialog progressDialog;
    private boolean showProgress = false;
    private boolean showUpload = true,showCaptureImage = true,showCaptureVideo = true,showAudio = false;

    /**
     * The map passed to init is kept as is, and getUploadParamsMap writes "fileType" into it on
     * every upload, so all uploads share and overwrite one map.
     */
    private HashMap<String,String> params = new HashMap<>();
    private FileUploadStatusListener uploadStatusListener;


    public RDFileSelectorView(Context context) {
        this(context,null);
    }

    public RDFileSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Each show flag keeps its field default (true, or false for audio) when its attribute is
     * absent from the XML.
     */
    public RDFileSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RDFileSelectorView);
            if (null != a) {
                showUpload = a.getBoolean(R.styleable.RDFileSelectorView_allowUpload, showUpload);
                showCaptureImage = a.getBoolean(R.styleable.RDFileSelectorView_captureImage, showCaptureImage);
                showCaptureVideo = a.getBoolean(R.styleable.RDFileSelectorView_captureVideo, showCaptureVideo);
                showAudio = a.getBoolean(R.styleable.RDFileSelectorView_recordAudio, showAudio);
            }
            a.recycle();
        }
        Logger.debug(TAG, " showUpload = " + showUpload + " : showCaptureImage = " + showCaptureImage + " : showCaptureVideo = " + showCaptureVideo + " : showAudio = " + showAudio);
    }


    /**
     * Skipped in the layout editor preview, so activity, listeners and child views stay null
     * there.
     */
    public void init(Activity _activity, HashMap<String,String> uploadParams, FileUploadStatusListener _uploadStatusListener) {
        Logger.debug(TAG,"ALEX::::: attrs = init");
        if (!isInEditMode()) {
            activity = _activity;
            this.params = uploadParams;
            this.uploadStatusListener = _uploadStatusListener;
            inflate(getContext(), R.layout.media_select_layout, this);
            updateCaptureVideo = (LinearLayout) findViewById(R.id.layout_capture_video);
            updateCaptureImage = (LinearLayout) findViewById(R.id.layout_capture_image);
            updateUpload = (LinearLayout) findViewById(R.id.layout_upload);
            updateAudio = (LinearLayout) findViewById(R.id.layout_audio);
            mediaPreviewLayoutWrapper = (LinearLayout)findViewById(R.id.media_preview_scroll_view_wrapper);
            mediaPreviewLayout = (LinearLayout) findViewById(R.id.media_preview_scroll_layout);
            galleryItems = new ArrayList<>();

            // Each button is a square two elevenths of the screen width, using integer division; a
            // 1080 px wide screen gives 2160 / 11 = 196 px.
            int screenWidth = RDAppManager.getInstance().getScreenWidth();
            int viewWidth =  (2 * screenWidth)/11;
            updateCaptureVideo.getLayoutParams().width = viewWidth;
            updateCaptureVideo.getLayoutParams().height = viewWidth;
            updateCaptureImage.getLayoutParams().width = viewWidth;
            updateCaptureImage.getLayoutParams().height = viewWidth;
            updateUpload.getLayoutParams().width = viewWidth;
            updateUpload.getLayoutParams().height = viewWidth;
            updateAudio.getLayoutParams().width = viewWidth;
            updateAudio.getLayoutParams().height = viewWidth;

            updateCaptureVideo.setOnClickListener(this);
            updateCaptureImage.setOnClickListener(this);
            updateUpload.setOnClickListener(this);
            updateAudio.setOnClickListener(this);
        }
    }

    /**
     * Capture and file buttons subscribe to their completion event before starting selection, so
     * the result reaches onNotify. The audio button toggles recording on and off.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_capture_image:
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED, this);
                FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE, null);
                break;
            case R.id.layout_capture_video:
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED, this);
                FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO, null);
                break;
            case R.id.layout_upload:
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED, this);
                FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.FILE, null);
                break;
            case R.id.layout_audio:
                // The dialog is only created and stored here. Nothing in this class shows it.
                if(progressDialog == null){
                    progressDialog = getProgressDialigue();
                }
                LinearLayout layout = (LinearLayout)findViewById(R.id.media_recording_on_message);
                // The recording banner is shown or hidden on every toggle, even when
                // startRecording reports that recording did not begin.
                if(!isRecording){
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.start, "recording-" + RDUserModel.getModel().getUserLocality());
                    startRecording();
                    layout.setVisibility(VISIBLE);
                }else{
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.stop, "recording-" + RDUserModel.getModel().getUserLocality());
                    stopRecording();
                    layout.setVisibility(GONE);
                }
                break;

        }
    }

    @Override
    public void onNotify(final EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        final String filePath = (String)data.getProps("filePath");

        if(null!=filePath){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = getProgressDialigue();
                    }
                    // The event name picks both the thumbnail kind and the "fileType" sent with
                    // the upload.
                    if(CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED == data.getEventName()){
                        FileUploadProgressListener progressListener = new FileUploadProgressListener(addLocalVideoInTempView(filePath));
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO), progressListener);
                    }else if(CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED == data.getEventName()){
                        FileUploadProgressListener progressListener = new FileUploadProgressListener(addLocalImageInTempView(filePath, CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE));
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE), progressListener);
                    }else if(CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED == data.getEventName()){
                        // A picked file gets an image thumbnail or a play-icon thumbnail,
                        // depending on FileUtil.isImage.
                        TempViewWrapper wrapper = addLocalImageInTempView(filePath, CommonConstants.UPLOAD_TYPE.FILE);
                        Logger.info(TAG, "Wrapper ohject we got "+wrapper);
                        FileUploadProgressListener progressListener = new FileUploadProgressListener(wrapper);
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.FILE), progressListener);
                    }
                    showProgress = activity == null || progressDialog == null;
                }
            });
        }
    }

    /**
     * Returns null if the type is neither FILE nor CAMERA_IMAGE. It still adds a gallery item in
     * that case.
     */
    private TempViewWrapper addLocalImageInTempView(String filePath, CommonConstants.UPLOAD_TYPE type){
        Logger.debug(TAG, "addLocalImageInTempView  :"+filePath+" : "+type);
        TempViewWrapper wrapper = null;
        // Picked files that are not images use the play-icon thumbnail and its video gallery
        // entry. That branch skips the gallery insert below, because addLocalVideoInTempView adds
        // its own.
        if(type==CommonConstants.UPLOAD_TYPE.FILE && !FileUtil.isImage(filePath)) {
            Logger.info(TAG, "Upload type file is received********************************************");
            wrapper =  addLocalVideoInTempView(filePath);
        }else {
            if(type==CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE || (type==CommonConstants.UPLOAD_TYPE.FILE && FileUtil.isImage(filePath))) {
                activity.getLayoutInflater().inflate(R.layout.image_item_upload_thumb, null);

                ImageView imageView = new ImageView(activity);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding at half resolution cuts memory use. A 4000x3000 photo decodes as
                // 2000x1500.
                options.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options);
                // scale to a fixed width, keeping the aspect ratio
                Double width = 300D;
                // Height over width. For a 2000x1500 bitmap this gives 0.75, so the thumbnail is
                // scaled to 300x225.
                float aspectRatio = new Float(myBitmap.getHeight()) / new Float(myBitmap.getWidth());
                Double height = width * aspectRatio;
                Logger.debug(TAG, "WIdth = "+width.intValue()+" : "+height.intValue() +" : "+myBitmap.getHeight()+" : "+myBitmap.getWidth()+": "+aspectRatio);

                imageView.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, width.intValue(), height.intValue(), true));
                CommonUtils.setSmallImageScrollDimensions(imageView);

                View actionView = getThumbView(imageView);
                // Inserting at index 0 puts the newest upload first, matching the
                // galleryItems.add(0, ...) below.
                mediaPreviewLayout.addView(actionView, 0);
                DonutProgress progressRing = (DonutProgress)actionView.findViewById(R.id.new_progressbar);
                wrapper = new TempViewWrapper(progressRing, actionView, type.name());
                wrapper.tag = (String)actionView.getTag();
                final TempViewWrapper tempViewWrapper = wrapper;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole list is handed to the gallery, and this thumbnail's position
                        // in the strip selects the item to open.
                        GalleryActivity.setItems(galleryItems);
                        int index = getViewIndex(tempViewWrapper);
                        Intent i = new Intent(activity, GalleryActivity.class);
                        i.putExtra("position", index);
                        activity.startActivity(i);
                    }
                });
            }
            GalleryItem item=new GalleryItem(filePath, 0);
            galleryItems.add(0, item);
            mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        }
        return wrapper;
    }

    /**
     * isRecording is set from RecordingUtils.getRecording, so a failed start leaves it false and
     * the next click tries to start again.
     */
    public void startRecording(){
        isRecording = RecordingUtils.getRecording(".mp4");
    }

    /**
     * Does nothing unless a recording is in progress. Otherwise it clears the flag first, then
     * uploads the file at the recording path with a play-icon thumbnail.
     */
    public void stopRecording(){
        if(isRecording){
            isRecording = false;
            String path = RecordingUtils.getRecordingPath();
            // getUploadParamsMap already sets "fileType" to "audio" for AUDIO, so the next put
            // writes the same value.
            HashMap<String,String> params = getUploadParamsMap(CommonConstants.UPLOAD_TYPE.AUDIO);
            params.put("fileType", "audio");
            RDProgressListener progressListener = new FileUploadProgressListener(addLocalVideoInTempView(path));
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.submit, "recording-"+RDUserModel.getModel().getUserLocality());
            FileUtil.uploadFile(path, params, progressListener);
        }
    }

    //Builds the upload progress dialog
    private ProgressDialog getProgressDialigue(){
        ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Uploading. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        return pDialog;
    }

    /**
     * Sets only "fileType" in the shared params map and returns that same map. Other keys from
     * init are left as they are.
     */
    private HashMap<String, String> getUploadParamsMap(CommonConstants.UPLOAD_TYPE uploadType){

        switch (uploadType) {
            case CAMERA_VIDEO:
                params.put("fileType", "video");
                break;
            case CAMERA_IMAGE:
                params.put("fileType", "image");
                break;
            case FILE:
                params.put("fileType", "file");
                break;
            case AUDIO:
                params.put("fileType", "audio");
            default:
                break;

        }
        return params;
    }

    /**
     * Finds the strip child whose tag equals the given view's tag, or returns 0 when none matches.
     * Every child must have a non-null tag, as getThumbView gives them.
     */
    public int getViewIndex(View view){
        LinearLayout layout = mediaPreviewLayout;
        int count = layout.getChildCount();
        for(int i=0;i<count;i++){
            if(layout.getChildAt(i).getTag().equals(view.getTag())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as above, but uses the tag copied into the wrapper when its thumbnail was built.
     */
    public int getViewIndex(TempViewWrapper view){
        LinearLayout layout = mediaPreviewLayout;
        int count = layout.getChildCount();
        for(int i=0;i<count;i++){
            if(layout.getChildAt(i).getTag().equals(view.tag)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Used for videos, recordings and non-image files. All of them show the play_video icon
     * instead of a frame, and their wrapper type is CAMERA_VIDEO.
     */
    private TempViewWrapper addLocalVideoInTempView(String filePath){
        Logger.debug(TAG, "addLocalVideoInTempView  :"+filePath);
        ImageView imageView = new ImageView(activity);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.play_video);

        imageView.setImageBitmap(icon);
        CommonUtils.setSmallImageScrollDimensions(imageView);

        View actionView = getThumbView(imageView);

        mediaPreviewLayout.addView(actionView, 0);
        DonutProgress progressRing = (DonutProgress)actionView.findViewById(R.id.new_progressbar);
        // The analytics label comes from this type, so audio and non-image file uploads report as
        // "camera_video".
        TempViewWrapper wrapper = new TempViewWrapper(progressRing, actionView, CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO.name());
        wrapper.tag = (String)actionView.getTag();
        final TempViewWrapper tempViewWrapper = wrapper;
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "image clicked for play");
                Logger.info(TAG, "gallery items are************"+String.valueOf(galleryItems));
                GalleryActivity.setItems(galleryItems);
                Intent i = new Intent(activity, GalleryActivity.class);
                int index = getViewIndex(tempViewWrapper);// index of the current view
                i.putExtra("position", index);
                activity.startActivity(i);
            }
        });
        GalleryItem item=new GalleryItem(filePath, 2);
        galleryItems.add(0, item);
        mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        Logger.info(TAG, "returnign wrapper:"+wrapper);
        return wrapper;
    }

    /**
     * Builds a thumbnail: the image sits inside the inflated progress layout, and the whole is
     * wrapped in a FrameLayout.
     */
    public View getThumbView(ImageView imgView){
        FrameLayout main = new FrameLayout(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.progressbar_with_thumb, null);
        LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.new_progressbar_img_view_wrapper);
        imgLayout.removeAllViews();
        // A view can have only one parent. addView throws IllegalStateException if imgView is
        // still attached elsewhere.
        if(imgView.getParent()!=null) {
            ((ViewGroup) imgView.getParent()).removeView(imgView);
        }
        imgLayout.addView(imgView, 0);

        DonutProgress progressRing = (DonutProgress)v.findViewById(R.id.new_progressbar);
        // A text size of 0 hides the percentage text, so only the ring shows progress.
        progressRing.setTextSize(0);
        progressRing.setUnfinishedStrokeWidth(CommonUtils.convertDpToPixel(7f));
        progressRing.setUnfinishedStrokeColor(getResources().getColor(R.color.white));
        progressRing.setFinishedStrokeColor(getResources().getColor(R.color.color_header_bg));
        progressRing.setFinishedStrokeWidth(CommonUtils.convertDpToPixel(6f));
        progressRing.setTextColor(Color.RED);

        main.addView(v);
        // The creation time in milliseconds, as a string, is the tag that getViewIndex uses to
        // find this thumbnail again.
        main.setTag(System.currentTimeMillis()+"");
        return main;
    }

    /**
     * Connects one upload to one thumbnail. Each callback posts its view changes to the UI thread
     * because it may be called from another thread.
     */
    class FileUploadProgressListener implements RDProgressListener {

        DonutProgress progress;
        View parentView;
        String type;
        /**
         * Lowercases the wrapper type for analytics labels, so CAMERA_IMAGE becomes
         * "camera_image".
         */
        public FileUploadProgressListener(TempViewWrapper wrapper) {
            progress = wrapper.progress;
            parentView = wrapper.view;
            type = wrapper.type.toLowerCase();
        }

        @Override
        public void onPreExecute() {
            if (progress != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setVisibility(VISIBLE);
                        progress.setProgress(0);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(String uid) {
            if (progress != null){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setProgress(100);
                        progress.setVisibility(GONE);
                        showProgress = false;
                    }
                });
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (progress != null){
                final int prog = values[0];
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "updating progress***:"+prog);
                        progress.setProgress(prog);
                    }
                });
            }
        }

        @Override
        public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
            if (uploadStatus.equals(UPLOAD_STATUS.FINISHED)) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.success, type+"-"+RDUserModel.getModel().getUserLocality());
            } else if (uploadStatus.equals(UPLOAD_STATUS.FAILED)) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.fail, type+"-"+RDUserModel.getModel().getUserLocality());
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // The strip index doubles as the galleryItems index because both lists
                        // insert at 0 in the same order.
                        int index = getViewIndex(parentView);
                        if(index>-1){
                            galleryItems.remove(index);
                        }
                        Logger.info(TAG, ":REmoving item from index:"+index);
                        mediaPreviewLayout.removeView(parentView);
                        CommonUtils.showValidationDialogue(activity,getResources().getString(R.string.error_upload_failed));
                    }
                });
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.upload, "upload-failed");
            }

            if (uploadStatusListener != null) uploadStatusListener.onUploadStatus(uploadStatus);
        }

        @Override
        public void onDownloadStatus(DOWNLOAD_STATUS downloadStatus) {

        }
    }

    /**
     * Lets the host receive every upload status after this view has handled it.
     */
    interface FileUploadStatusListener {
        void onUploadStatus(RDProgressListener.UPLOAD_STATUS uploadStatus);
    }

}
