package com.dralevan.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;

/**
 * Live TV: the news model's main video, played through the YouTube player on a tap. Without one,
 * a message says that nothing is on air. Redrawn when the news change.
 */
public class LiveTvActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String TAG = "LiveTvActivity";

    private ImageView videoImage;
    private TextView videoTitle, emptyMessage;
    private RDItem videoItem;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        videoImage = (ImageView) findViewById(R.id.live_tv_video);
        videoTitle = (TextView) findViewById(R.id.live_tv_video_title);
        emptyMessage = (TextView) findViewById(R.id.live_tv_empty);
        videoImage.setOnClickListener(this);
        setupVideo();
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
    }

    private void setupVideo() {
        videoItem = RDNewsModel.getModel().getMainVideo();
        Logger.debug(TAG, "Inside setupVideo : " + videoItem);
        if (videoItem == null) {
            emptyMessage.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.GONE);
            videoTitle.setVisibility(View.GONE);
            return;
        }
        // The model picks the main video by a "yt_" first media id or by its main_video flag.
        String mediaId = videoItem.getValueString("primaryImageId");
        String mediaIds = videoItem.getValueString("mediaIds");
        if (mediaIds != null && mediaIds.indexOf("yt_") == 0) {
            mediaId = mediaIds.split(",")[0];
        }
        videoId = mediaId == null ? null : mediaId.replace("yt_", "");
        emptyMessage.setVisibility(View.GONE);
        videoImage.setVisibility(View.VISIBLE);
        videoTitle.setVisibility(View.VISIBLE);
        videoTitle.setText(videoItem.getValueString("heading"));
        CommonUtils.setImageInView(this, videoImage, CommonUtils.getNewsVideoURL(mediaId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_tv_video && videoId != null) {
            CommonUtils.playVideo(this, videoId, videoItem.getItemId());
        }
    }

    @Override
    public void onNotify(EventData data) {
        if (CommonConstants.ALL_EVENTS.MODEL_CHANGE == data.getEventName()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupVideo();
                }
            });
        }
    }
}
