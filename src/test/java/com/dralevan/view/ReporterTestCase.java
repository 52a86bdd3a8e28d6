package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.run.AppSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reporter's story screens: the device's media provider and camera as far as they are the host's part. */
public abstract class ReporterTestCase extends AppTestCase {

    /** The media provider: a file scan gives the file's uri (camera output); a picked item's uri gives its file (_data). */
    public static class MediaProvider extends ContentProvider {
        static String picked;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {picked});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static final File PHOTO = new File("stubs/server/data/img/301.png");

    @Before
    public void mediaProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    Map<String, String> story(String field, String value) {
        return server.stories().stream().filter(s -> value.equals(s.get(field))).findFirst().orElse(null);
    }

    /** Taps the photo tile and answers as the camera app: the picture written to the file it was given. */
    static void capturePhoto(Activity host, View selector) throws Exception {
        selector.findViewById(R.id.layout_capture_image).performClick();
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(PHOTO.toPath()));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps the upload tile and picks the file in the gallery. */
    static void pickFile(Activity host, View selector, File file) {
        selector.findViewById(R.id.layout_upload).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        MediaProvider.picked = file.getAbsolutePath();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/7")));
    }

    /** The thumbnails in the selector's preview strip. */
    static LinearLayout thumbnails(View selector) {
        return selector.findViewById(R.id.media_preview_scroll_layout);
    }

    static FeedsActivity myStories(Activity from, CommonConstants.TAB_FEEDS tab) {
        RDAppNavigation.openMyFeedsPage(from, tab);
        return AppSession.follow(from, FeedsActivity.class);
    }

    /** Taps the row of the story with that heading, once the list (rebuilt on the UI thread after a model change) shows it. */
    static FeedDetailActivity open(FeedsActivity feeds, String heading) {
        LinearLayout rows = feeds.findViewById(R.id.feeds_list);
        AppSession.idleUntil(() -> AppSession.visibleTexts(feeds).contains(heading), 10000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (heading.equals(((TextView) rows.getChildAt(i).findViewById(R.id.feed_item_heading)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return AppSession.follow(feeds, FeedDetailActivity.class);
            }
        }
        throw new AssertionError("no row " + heading + " in " + AppSession.visibleTexts(feeds));
    }

    /** Presses the latest dialog's button (android.content.DialogInterface.BUTTON_...) after checking its message. */
    static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        AppSession.idleUntil(() -> true, 0);
    }
}
