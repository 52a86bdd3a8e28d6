// Stand-in for the landscape video capture library's VideoCaptureActivity (not served by a registry):
// records camera video with sound through MediaRecorder to Movies/<name> and returns RESULT_OK.
package com.jmolsmobile.landscapevideocapture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.File;
import java.util.Locale;

/**
 * Extras: EXTRA_CAPTURE_CONFIGURATION (CaptureConfiguration), EXTRA_OUTPUT_FILENAME (a bare file name,
 * written to Environment.getExternalStorageDirectory() + "/Movies/"). The button starts and then stops
 * the recording; stopping returns RESULT_OK with the full path in EXTRA_OUTPUT_FILENAME.
 * A recording that cannot start or stop, or refused camera/microphone permission, returns
 * RESULT_CANCELED; so does leaving before recording.
 */
public class VideoCaptureActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
	public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

	private static final String TAG = "VideoCaptureActivity";
	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

	private CaptureConfiguration configuration;
	private File outputFile;
	private SurfaceView preview;
	private TextView timeView;
	private Button recordButton;
	private MediaRecorder recorder;
	private long startTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable showTime = new Runnable() {
		@Override
		public void run() {
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		configuration = (CaptureConfiguration) getIntent().getSerializableExtra(EXTRA_CAPTURE_CONFIGURATION);
		outputFile = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES),
				getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		preview = new SurfaceView(this);
		root.addView(preview);
		timeView = new TextView(this);
		timeView.setTextColor(Color.WHITE);
		timeView.setVisibility(configuration.getShowRecordingTime() ? View.VISIBLE : View.GONE);
		root.addView(timeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		recordButton = new Button(this);
		recordButton.setText("Record");
		recordButton.setOnClickListener(this);
		root.addView(recordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(PERMISSIONS, 1);
				return;
			}
		}
		outputFile.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(configuration.getVideoWidth(), configuration.getVideoHeight());
			recorder.setVideoEncodingBitRate(configuration.getVideoBitRate());
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "Recording could not start", e);
			recorder.release();
			recorder = null;
			// A recording that fails to start ends with RESULT_CANCELED here, whereas the library
			// reports such failures with its own RESULT_ERROR result code.
			finishWith(RESULT_CANCELED);
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		handler.post(showTime);
		recordButton.setText("Stop");
	}

	private void stopRecording() {
		handler.removeCallbacks(showTime);
		int result = RESULT_OK;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no usable video was recorded
			Log.e(TAG, "Recording could not stop", e);
			result = RESULT_CANCELED;
		}
		recorder.release();
		recorder = null;
		finishWith(result);
	}

	private void finishWith(int result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_OUTPUT_FILENAME, outputFile.getAbsolutePath());
		setResult(result, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				finishWith(RESULT_CANCELED);
				return;
			}
		}
		startRecording();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving while recording keeps what was recorded so far.
		if (recorder != null) {
			stopRecording();
		}
	}
}
