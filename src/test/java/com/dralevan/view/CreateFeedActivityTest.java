package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralevan.R;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.run.AppSession;
import com.dralevan.utils.RecordingUtils;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CreateFeedActivityTest extends ReporterTestCase {

    /**
     * The heading is how the story is found, both in the server data and in the on-screen lists.
     */
    private static final String HEADING = "Tree falls on Lodhi Road";

    @Test
    public void aReporterCreatesAStoryWithAPhotoSubmitsItAndDeletesIt() throws Exception {
        MainActivity main = launchAsReporter();
        shadowOf(main).clickMenuItem(R.id.action_report_news);
        CreateFeedActivity create = AppSession.follow(main, CreateFeedActivity.class);
        ((EditText) create.findViewById(R.id.create_feed_heading)).setText(HEADING);
        ((EditText) create.findViewById(R.id.create_feed_story)).setText("The road is blocked near the tomb.");
        View selector = create.findViewById(R.id.create_feed_file_selector);
        capturePhoto(create, selector);
        // The upload counts as done only when the server holds it and the first thumbnail's
        // progress bar is GONE.
        AppSession.idleUntil(() -> server.uploads().size() == 1
                && thumbnails(selector).getChildAt(0).findViewById(R.id.new_progressbar).getVisibility() == View.GONE, 10000);
        Map<String, String> upload = server.uploads().get(0);
        // Before saving, the story has no server id, so its uploads carry a feedId starting with
        // temp_.
        assertTrue(upload.get("feedId").startsWith("temp_"));
        assertEquals("image", upload.get("fileType"));
        create.findViewById(R.id.create_feed_save).performClick();
        // Save finishes the activity at once; the story reaching the server and the model is
        // awaited next.
        assertTrue(create.isFinishing());
        // This waits until the server has a story with the heading and the model holds an item
        // under that story's id.
        AppSession.idleUntil(() -> story("heading", HEADING) != null && RDNewsFeedModel.getModel().getItem(story("heading", HEADING).get("id")) != null, 10000);
        String id = story("heading", HEADING).get("id");
        assertEquals("PENDING", story("id", id).get("state"));
        // The story's mediaIds must equal the uid of its single upload.
        assertEquals(upload.get("uid"), story("id", id).get("mediaIds"));

        shadowOf(main).clickMenuItem(R.id.action_feeds);
        FeedsActivity feeds = AppSession.follow(main, FeedsActivity.class);
        AppSession.idleUntil(() -> AppSession.visibleTexts(feeds).contains(HEADING), 10000);
        FeedDetailActivity pending = open(feeds, HEADING);
        pending.findViewById(R.id.edit_story).performClick();
        // Edit on a pending story opens CreateFeedActivity filled with the saved heading.
        CreateFeedActivity edit = AppSession.follow(pending, CreateFeedActivity.class);
        assertEquals(HEADING, ((EditText) edit.findViewById(R.id.create_feed_heading)).getText().toString());
        edit.findViewById(R.id.create_feed_submit).performClick();
        // The model is awaited first, then the server's copy is checked for the same state.
        AppSession.idleUntil(() -> "SUBMITTED".equals(RDNewsFeedModel.getModel().getItem(id).getValueString("state")), 10000);
        assertEquals("SUBMITTED", story("id", id).get("state"));

        feeds.findViewById(R.id.feeds_tab_submitted).performClick();
        assertTrue(AppSession.visibleTexts(feeds).contains(HEADING));
        // The rejection is made on the server side, so the app must learn of it by itself; this
        // waits up to 15000 ms for the story to reach the reviewed list.
        server.setStoryState(id, "REJECTED", "Say when the tree fell.");
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getReViewedViews().contains(RDNewsFeedModel.getModel().getItem(id)), 15000);
        feeds.findViewById(R.id.feeds_tab_reviewed).performClick();
        FeedDetailActivity reviewed = open(feeds, HEADING);
        // The visible texts are the failure message, showing what the page holds if the comment is
        // missing.
        assertTrue(AppSession.visibleTexts(reviewed).toString(), AppSession.visibleTexts(reviewed).contains("Reviewer Comment: Say when the tree fell."));
        reviewed.findViewById(R.id.delete_feeds_rejected).performClick();
        // The delete button asks for confirmation, and the positive button must be pressed to go
        // ahead.
        answer(reviewed.getString(R.string.confirm_delete_feed), DialogInterface.BUTTON_POSITIVE);
        FeedsActivity after = AppSession.follow(reviewed, FeedsActivity.class);
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getItem(id) == null, 10000);
        // On the server the deleted story stays with state DELETED, while the model and the list
        // drop it.
        assertEquals("DELETED", story("id", id).get("state"));
        assertFalse(AppSession.visibleTexts(after).contains(HEADING));
    }

    @Test
    public void aVideoAFileAndAnAudioRecordingUploadWithTheStorysParamsAndKeepTheirTypes() throws Exception {
        MainActivity main = launchAsReporter();
        shadowOf(main).clickMenuItem(R.id.action_report_news);
        CreateFeedActivity create = AppSession.follow(main, CreateFeedActivity.class);
        View selector = create.findViewById(R.id.create_feed_file_selector);

        selector.findViewById(R.id.layout_capture_video).performClick();
        // The click starts the capture activity, and its intent is reused to build that activity
        // here.
        Intent capture = shadowOf(create).getNextStartedActivity();
        // Camera and audio permissions are granted before the capture activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
        // The record button is found by position, the third child of the content's first child, so
        // a change to that layout breaks this lookup.
        View record = ((ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        record.performClick();
        // the device's recorder writes the video; Robolectric's writes nothing
        Files.write(new File(Environment.getExternalStorageDirectory(), "Movies/" + capture.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME)).toPath(), new byte[2048]);
        // The second click stops recording.
        record.performClick();
        // The capture activity's result code and intent are returned to the create activity as the
        // answer to the capture request.
        shadowOf(create).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        File minutes = new File(create.getCacheDir(), "minutes.pdf");
        // The file begins with a PDF header so it has PDF content.
        Files.write(minutes.toPath(), "%PDF-1.4 ward meeting".getBytes());
        pickFile(create, selector, minutes);

        selector.findViewById(R.id.layout_audio).performClick();
        // The first audio click starts recording and shows the recording message.
        assertEquals(View.VISIBLE, selector.findViewById(R.id.media_recording_on_message).getVisibility());
        // 1024 bytes are written to the recording path so there is a file to upload.
        Files.write(new File(RecordingUtils.getRecordingPath()).toPath(), new byte[1024]);
        // The second click stops the recording.
        selector.findViewById(R.id.layout_audio).performClick();

        // One upload each for video, file and audio.
        AppSession.idleUntil(() -> server.uploads().size() == 3, 10000);
        assertEquals(3, thumbnails(selector).getChildCount());
        String feedId = server.uploads().get(0).get("feedId");
        assertTrue(feedId.startsWith("temp_"));
        for (Map<String, String> upload : server.uploads()) {
            // Every upload must share the first upload's temp_ feedId and carry uploadType "0".
            assertEquals(upload.toString(), feedId, upload.get("feedId"));
            assertEquals("0", upload.get("uploadType"));
        }
        // Uploads keep the order the media were attached in.
        assertEquals("video,file,audio", server.uploads().stream().map(u -> u.get("fileType")).collect(Collectors.joining(",")));

        ((EditText) create.findViewById(R.id.create_feed_heading)).setText("Ward meeting minutes");
        ((EditText) create.findViewById(R.id.create_feed_story)).setText("The minutes and a recording.");
        create.findViewById(R.id.create_feed_save).performClick();
        AppSession.idleUntil(() -> story("heading", "Ward meeting minutes") != null, 10000);
        // The saved story lists the media types in upper case, in the same order.
        assertEquals("VIDEO,FILE,AUDIO", story("heading", "Ward meeting minutes").get("mediaTypes"));
        // With no image attached, the story has no primaryImageId.
        assertNull(story("heading", "Ward meeting minutes").get("primaryImageId"));
    }

    @Test
    public void aFailedUploadRemovesItsThumbnailAndSaysSo() throws Exception {
        MainActivity main = launchAsReporter();
        shadowOf(main).clickMenuItem(R.id.action_report_news);
        CreateFeedActivity create = AppSession.follow(main, CreateFeedActivity.class);
        View selector = create.findViewById(R.id.create_feed_file_selector);
        // Stopping the server before the capture makes the photo upload fail.
        server.stop();
        capturePhoto(create, selector);
        AppSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(create.getString(R.string.error_upload_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed upload's thumbnail must be removed, leaving the selector empty.
        assertEquals(0, thumbnails(selector).getChildCount());
    }
}
