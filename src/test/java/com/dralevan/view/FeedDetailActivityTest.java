/*
 * Drives the reporter's story detail screen from the My Stories list. Each test loads the stories
 * on one tab, opens a story by its visible title, presses the screen's buttons and answers its
 * confirm dialogs. It then checks both the activities that get started and the server's record of
 * the story. Steps within a test depend on one another: a story deleted or resubmitted early on
 * changes what the later steps see in the list and on the server.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dralevan.R;
import com.dralevan.common.CommonConstants.TAB_FEEDS;
import com.dralevan.model.RDNewsFeedModel;
import com.dralevan.run.AppSession;

import java.util.List;

import org.junit.Test;

public class FeedDetailActivityTest extends ReporterTestCase {

    /**
     * Titles of the two stories on the Reviewed tab; open(feeds, title) finds a story by its title
     * as shown in the list.
     */
    private static final String ACCEPTED = "Water supply restored in Karol Bagh", REJECTED = "Crowd at the bus depot";

    /**
     * Waits until the story model holds four items before returning, so no story is opened by
     * title or looked up by id before the list has loaded.
     */
    private FeedsActivity myStoriesLoaded(TAB_FEEDS tab) {
        FeedsActivity feeds = myStories(launchAsReporter(), tab);
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getItems().size() == 4, 10000);
        return feeds;
    }

    @Test
    public void anAcceptedStoryShowsAndSharesItsPublishedNewsOnceAfterADelete() throws Exception {
        FeedsActivity feeds = myStoriesLoaded(TAB_FEEDS.REVIEWED);
        FeedDetailActivity deleted = open(feeds, REJECTED);
        // Deleting the rejected story first, then following back to FeedsActivity, checks that the
        // accepted story still opens with its own data after the list has changed.
        deleted.findViewById(R.id.delete_feeds_rejected).performClick();
        answer(deleted.getString(R.string.confirm_delete_feed), DialogInterface.BUTTON_POSITIVE);
        AppSession.follow(deleted, FeedsActivity.class);

        FeedDetailActivity detail = open(feeds, ACCEPTED);
        assertTrue(AppSession.visibleTexts(detail).contains("Reviewer Comment: Published."));
        detail.findViewById(R.id.view_news).performClick();
        // The news screen is waited for, not peeked at right after the click, before it is
        // followed.
        AppSession.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        NewsDetailActivityV1 news = AppSession.follow(detail, NewsDetailActivityV1.class);
        // The detail screen passes the accepted story's news id to the news screen under "itemId".
        assertEquals("1003", news.getIntent().getStringExtra("itemId"));
        // An idle pass with a condition that is already true lets pending work run. The null peek
        // that follows then shows the click started only one screen, which is the "once" in the
        // test name.
        AppSession.idleUntil(() -> true, 0);
        assertNull(shadowOf(detail).peekNextStartedActivity());

        detail.findViewById(R.id.share_news).performClick();
        AppSession.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        // The started intent carries the send intent in EXTRA_INTENT, so the action and text are
        // read from that inner intent.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text opens with the news heading followed by a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Water supply restored in Karol Bagh after two days\n"));
        AppSession.idleUntil(() -> true, 0);
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void aReopenedStoryIsResubmittedWithItsChecklistTickedOrRejected() throws Exception {
        FeedsActivity feeds = myStoriesLoaded(TAB_FEEDS.SUBMITTED);
        // Story 7001 is reopened with a checklist note and 7002 with none; the wait on the
        // submitted count keeps the story from being opened before these states reach the model.
        server.setStoryState("7001", "REOPENED", "Verify the officials' names.");
        server.setStoryState("7002", "REOPENED", null);
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getSubmittedFeedsCount() == 2, 15000);
        FeedDetailActivity detail = open(feeds, "Potholes on Ring Road near the flyover");
        LinearLayout checklist = detail.findViewById(R.id.checklistView);
        // The reopened story's checklist fills in as two child views, and only the second one is
        // ticked below.
        AppSession.idleUntil(() -> checklist.getChildCount() == 2, 10000);
        detail.findViewById(R.id.reopen_resubmit).performClick();
        // Resubmitting with the checklist incomplete brings up the incomplete message; the
        // negative answer leaves the screen open.
        answer(detail.getString(R.string.message_checklist_incomplete), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        ((CheckBox) checklist.getChildAt(1)).setChecked(true);
        detail.findViewById(R.id.reopen_resubmit).performClick();
        answer(detail.getString(R.string.confirm_resubmit_feed), DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        AppSession.idleUntil(() -> "RESUBMITTED".equals(story("id", "7001").get("state")), 10000);

        FeedDetailActivity other = open(feeds, "Night shelter opens for the winter");
        // The other story shows two views in its media layout.
        assertEquals(2, ((LinearLayout) other.findViewById(R.id.media_multiple_view_layout)).getChildCount());
        other.findViewById(R.id.reopen_reject).performClick();
        answer(other.getString(R.string.confirm_reject_feed), DialogInterface.BUTTON_POSITIVE);
        // Rejecting a reopened story removes it from the model, and the server keeps it with state
        // DELETED.
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getItem("7002") == null, 10000);
        assertEquals("DELETED", story("id", "7002").get("state"));
    }

    /** "Add more details" from the story's screen with a message alone, then Done. */
    private static Intent addMessage(FeedDetailActivity detail, String message) {
        // The request intent is peeked before the screen is followed, so it can be handed back
        // with the result; the detail screen acts only once it receives that result.
        detail.findViewById(R.id.add_more_info).performClick();
        Intent request = shadowOf(detail).peekNextStartedActivity();
        SelectDataActivity more = AppSession.follow(detail, SelectDataActivity.class);
        ((EditText) more.findViewById(R.id.select_data_message)).setText(message);
        more.findViewById(R.id.select_data_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(more).getResultIntent());
        // Returns the result intent so callers can read the "uploadId" given to the message.
        return shadowOf(more).getResultIntent();
    }

    @Test
    public void addingMoreDetailsSendsTheMessageAndTheFilesAsACommentOfTheStory() throws Exception {
        FeedsActivity feeds = myStoriesLoaded(TAB_FEEDS.REVIEWED);
        FeedDetailActivity detail = open(feeds, REJECTED);
        // The rejected story shows the reviewer's question before any details are added.
        assertTrue(AppSession.visibleTexts(detail).contains("Which routes were affected?"));
        detail.findViewById(R.id.add_more_info).performClick();
        Intent request = shadowOf(detail).peekNextStartedActivity();
        SelectDataActivity more = AppSession.follow(detail, SelectDataActivity.class);
        assertTrue(AppSession.visibleTexts(more).contains("Add More Details"));
        ((EditText) more.findViewById(R.id.select_data_message)).setText("Routes 181 and 620.");
        // The picked photo is uploaded before Done is pressed. That is why the test waits for one
        // upload and then checks that it belongs to story 7004, has uploadType "3" and carries the
        // same uploadId as the result.
        pickFile(more, more.findViewById(R.id.select_data_file_selector), PHOTO);
        AppSession.idleUntil(() -> server.uploads().size() == 1, 10000);
        more.findViewById(R.id.select_data_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        Intent result = shadowOf(more).getResultIntent();
        assertEquals("Routes 181 and 620.", result.getStringExtra("message"));
        assertEquals("7004", server.uploads().get(0).get("newsId"));
        assertEquals("3", server.uploads().get(0).get("uploadType"));
        assertEquals(result.getStringExtra("uploadId"), server.uploads().get(0).get("uploadId"));
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, result);
        // The server's comments field becomes "1," followed by the upload id, so an id "u9" would
        // give "1,u9".
        assertEquals("1," + result.getStringExtra("uploadId"), story("id", "7004").get("comments"));
        // The message text is stored on the story under "comment_" plus the upload id.
        AppSession.idleUntil(() -> "Routes 181 and 620.".equals(story("id", "7004").get("comment_" + result.getStringExtra("uploadId"))), 10000);

        // A message sent alone still gets an uploadId, which is appended to the story's comments.
        String alone = addMessage(detail, "No one was hurt.").getStringExtra("uploadId");
        AppSession.idleUntil(() -> RDNewsFeedModel.getModel().getItem("7004").getValueString("comments").endsWith(alone), 15000);
        // The upload count stays at one, so the message without a file made no upload.
        assertEquals(1, server.uploads().size());
        FeedDetailActivity reopened = open(feeds, REJECTED);
        // Opening the story again shows both messages.
        assertTrue(AppSession.visibleTexts(reopened).containsAll(List.of("Routes 181 and 620.", "No one was hurt.")));
    }
}
