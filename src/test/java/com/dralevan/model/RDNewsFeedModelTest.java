/*
 * Tests how the news-feed model sorts stories by state into pending, submitted and reviewed lists,
 * newest first, as UPDATE_NEWS_FEED messages arrive in insert, update and delete mode. It also
 * checks that the same rows published from eight threads at once appear only once each. publish
 * wraps rows in an rdm element with the given mode, row gives each id its own creation day so
 * newer means higher id, and ids joins a list's ids for comparison.
 */
package com.dralevan.model;

import static org.junit.Assert.assertEquals;

import com.dralevan.AppTestCase;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class RDNewsFeedModelTest extends AppTestCase {

    private static void publish(String mode, String rows) {
        RDConnectionManager.getInstance().publishRDM(RDM.parseRDMMessage("<rdm action='UPDATE_NEWS_FEED' mode='" + mode + "' errorCode='0'>" + rows + "</rdm>"));
    }

    /** A story row created on day 10 + id of January. */
    private static String row(int id, String state) {
        // For example, row(3, "SUBMITTED") has day 13 at 08:00:00 and row(10, ...) has day 20, so
        // sorting newest first gives descending ids.
        return "<property id='" + id + "' state='" + state + "' date_created='2025-01-" + (10 + id) + " 08:00:00'/>";
    }

    private static String ids(List<RDItem> items) {
        return items.stream().map(RDItem::getItemId).collect(Collectors.joining(","));
    }

    @Test
    public void storiesAreSplitByStateNewestFirstAndMoveWithTheirState() {
        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        publish("insert", row(1, "PENDING") + row(2, "PENDING") + row(3, "SUBMITTED") + row(4, "IN_REVIEW") + row(5, "ASSIGNED")
                + row(6, "REOPENED") + row(7, "RESUBMITTED") + row(8, "ACCEPTED") + row(9, "REJECTED") + row(10, "DELETED"));
        // PENDING goes to pending; SUBMITTED, IN_REVIEW, ASSIGNED, REOPENED and RESUBMITTED go to
        // submitted; ACCEPTED and REJECTED go to reviewed; DELETED (10) is in no list.
        assertEquals("2,1", ids(model.getPendingViews()));
        assertEquals("7,6,5,4,3", ids(model.getSubmittedViews()));
        assertEquals("9,8", ids(model.getReViewedViews()));

        publish("update", row(2, "SUBMITTED") + row(6, "ACCEPTED"));
        publish("delete", row(9, "REJECTED"));
        assertEquals("1", ids(model.getPendingViews()));
        // Story 2 moves to submitted and sorts last as the oldest there, 6 joins reviewed after 8,
        // and the delete-mode message drops 9.
        assertEquals("7,5,4,3,2", ids(model.getSubmittedViews()));
        assertEquals("8,6", ids(model.getReViewedViews()));

        // a story deleted on the server leaves its list
        publish("update", row(1, "DELETED"));
        // Changing a story to DELETED must remove it from its list, here leaving pending empty.
        assertEquals("", ids(model.getPendingViews()));
    }

    @Test
    public void repliesArrivingOnSeveralThreadsListEachStoryOnce() throws Exception {
        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        List<Thread> replies = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Each thread sends the same four rows in update mode with no earlier insert, so any
            // race between replies would show up as a repeated id.
            replies.add(new Thread(() -> publish("update", row(1, "PENDING") + row(2, "PENDING") + row(3, "SUBMITTED") + row(4, "ACCEPTED"))));
        }
        replies.forEach(Thread::start);
        for (Thread t : replies) {
            // All threads are joined before any list is read.
            t.join();
        }
        assertEquals("2,1", ids(model.getPendingViews()));
        assertEquals("3", ids(model.getSubmittedViews()));
        assertEquals("4", ids(model.getReViewedViews()));
    }
}
