/*
 * Checks the reporter's My Stories list as a whole. Each tab title carries its story count in
 * brackets, and the list follows state changes made on the server without any user action.
 * Deleting the only pending story leaves that tab with the empty-list message, while the server
 * keeps the story with state DELETED.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dralevan.R;
import com.dralevan.common.CommonConstants.TAB_FEEDS;
import com.dralevan.run.AppSession;

import java.util.List;

import org.junit.Test;

public class FeedsActivityTest extends ReporterTestCase {

    private static final String PENDING = "Potholes on Ring Road near the flyover", SUBMITTED = "Night shelter opens for the winter";

    @Test
    public void myStoriesOpenOnTheGivenTabAndFollowTheServersChanges() throws Exception {
        FeedsActivity feeds = myStories(launchAsReporter(), TAB_FEEDS.REVIEWED);
        AppSession.idleUntil(() -> AppSession.visibleTexts(feeds).contains("Reviewed (2)"), 10000);
        List<String> texts = AppSession.visibleTexts(feeds);
        // The texts are joined into the assertion message, so a failure shows what was on screen.
        // The Reviewed tab lists only reviewed stories, yet all three counts show.
        assertTrue(texts.toString(), texts.containsAll(List.of("Pending (1)", "Submitted (1)", "Water supply restored in Karol Bagh", "Crowd at the bus depot")));
        assertFalse(texts.contains(PENDING));

        // Accepting story 7002 on the server moves it from Submitted to Reviewed, so both counts
        // change and its title appears.
        server.setStoryState("7002", "ACCEPTED", "Published.");
        AppSession.idleUntil(() -> AppSession.visibleTexts(feeds).containsAll(List.of("Submitted (0)", "Reviewed (3)", SUBMITTED)), 15000);

        feeds.findViewById(R.id.feeds_tab_pending).performClick();
        FeedDetailActivity detail = open(feeds, PENDING);
        detail.findViewById(R.id.delete_story).performClick();
        answer(detail.getString(R.string.confirm_delete_feed), DialogInterface.BUTTON_POSITIVE);
        FeedsActivity after = AppSession.follow(detail, FeedsActivity.class);
        AppSession.idleUntil(() -> AppSession.visibleTexts(after).contains("Pending (0)"), 10000);
        // With no pending story left, the list shows the reporter_feeds_empty text.
        assertTrue(AppSession.visibleTexts(after).contains(after.getString(R.string.reporter_feeds_empty)));
        assertEquals("DELETED", story("id", "7001").get("state"));
    }
}
