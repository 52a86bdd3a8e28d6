package com.dralevan.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import com.dralevan.common.Logger;

import java.io.File;

/**
 * Records audio from the microphone into a new file under Music/. One recording at a time:
 * getRecording starts it, getRecordingPath stops it and gives its file.
 */
public class RecordingUtils {

	private static final String TAG = "RecordingUtils";
	private static MediaRecorder recorder;
	private static String recordingPath;

	/**
	 * Starts recording into a new file with the given extension, e.g. ".mp4". Returns true when
	 * the recorder started.
	 */
	public static synchronized boolean getRecording(String extension) {
		stopRecorder();
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Music/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordingPath = new File(dir, "audio_" + System.currentTimeMillis() + extension).getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordingPath);
			recorder.prepare();
			recorder.start();
			Logger.debug(TAG, "Recording to " + recordingPath);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
			recorder.release();
			recorder = null;
			return false;
		}
	}

	/**
	 * Stops the running recording, if any, and returns the path of the last recording.
	 */
	public static synchronized String getRecordingPath() {
		stopRecorder();
		return recordingPath;
	}

	private static void stopRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop fails when nothing was recorded yet
				Logger.error(TAG, e);
			}
			recorder.release();
			recorder = null;
		}
	}
}
