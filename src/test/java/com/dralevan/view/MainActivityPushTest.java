/*
 * Checks where pushes and server-sent dialogs lead. Each push is built from key and value pairs
 * and delivered to one of two messaging services. Its notification is then tapped, and opens reads
 * back what MainActivity started. DIALOG pushes and the server's SHOW_DIALOG rdm start no
 * activity; they show a dialog instead. The dialog's host activity is found through its context
 * and compared by identity with the screen expected in front.
 */
package com.dralevan.view;

import static com.dralevan.gcm.GCMServiceReceiverTest.deliver;
import static com.dralevan.gcm.GCMServiceReceiverTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.fcm.RDFirebaseMessagingService;
import com.dralevan.gcm.GCMServiceReceiver;
import com.dralevan.run.AppSession;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityPushTest extends AppTestCase {

    private static final String SITE = "http://localhost:18765/site";

    /** Delivers the message to the service, taps its notification and returns what MainActivity starts then. */
    private Intent opens(MainActivity main, Class<? extends Service> service, String... keys) throws Exception {
        // deliver and tap come from GCMServiceReceiverTest. getNextStartedActivity removes and
        // returns the oldest intent main started that has not been read yet, or null when there is
        // none. So a push that opens nothing gives null.
        tap(deliver(service, keys), main);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent started) {
        return started.getComponent().getClassName();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushOfEachTypeFromEitherServiceOpensItsScreen() throws Exception {
        // The MENU push needs a signed-in user, so the reporter is logged in.
        MainActivity main = launchAsReporter();
        // The same pushes go through both the Firebase and the GCM service, which must map them
        // alike.
        for (Class<? extends Service> service : Arrays.asList(RDFirebaseMessagingService.class, GCMServiceReceiver.class)) {
            Intent news = opens(main, service, "type", "NEWS", "newsId", "1001");
            assertEquals(NewsDetailActivityV1.class.getName(), screen(news));
            assertEquals("1001", news.getStringExtra("itemId"));
            // A SCREEN push for NEWS_DETAILS opens the same details as a NEWS push, with its
            // newsId passed as itemId.
            assertEquals("1002", opens(main, service, "type", "SCREEN", "screen", "NEWS_DETAILS", "newsId", "1002").getStringExtra("itemId"));
            assertEquals(LoggedinMenuActivity.class.getName(), screen(opens(main, service, "type", "SCREEN", "screen", "MENU")));
            assertEquals(CreateFeedActivity.class.getName(), screen(opens(main, service, "type", "SCREEN", "screen", "CREATE_FEED")));
            Intent feed = opens(main, service, "type", "SCREEN", "screen", "FEED_DETAILS", "feedId", "7001");
            assertEquals(FeedDetailActivity.class.getName(), screen(feed));
            assertEquals("7001", feed.getStringExtra("itemId"));
            // A FEEDS push with tab DRAFT opens the PENDING tab, while SUBMITTED and REVIEWED pass
            // through unchanged.
            Intent feeds = opens(main, service, "type", "SCREEN", "screen", "FEEDS", "tab", "DRAFT");
            assertEquals(FeedsActivity.class.getName(), screen(feeds));
            assertEquals("PENDING", feeds.getStringExtra("tab"));
            assertEquals("SUBMITTED", opens(main, service, "type", "SCREEN", "screen", "FEEDS", "tab", "SUBMITTED").getStringExtra("tab"));
            assertEquals("REVIEWED", opens(main, service, "type", "SCREEN", "screen", "FEEDS", "tab", "REVIEWED").getStringExtra("tab"));
            assertEquals(SITE, opens(main, service, "type", "URL", "url", "localhost:18765/site").getDataString());

            // The dialog's heading, description and both button labels come from the push. Its
            // action button then opens the url of an EXT_URL dialog.
            assertNull(opens(main, service, "type", "DIALOG", "heading", "Big story", "description", "Read it on the site",
                    "dialogType", "EXT_URL", "cancelButton", "Later", "actionButton", "Open", "url", SITE));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(Arrays.asList("Big story", "Read it on the site", "Later", "Open"), Arrays.asList(text(d, R.id.dialogHeading),
                    text(d, R.id.dialogDescription), text(d, R.id.dialog_cancel_button), text(d, R.id.dialog_action_button)));
            d.findViewById(R.id.dialog_action_button).performClick();
            assertEquals(SITE, shadowOf(main).getNextStartedActivity().getDataString());
        }
        // A tap while the app is not running: the push comes as MainActivity's launch intent.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "NEWS").putExtra("newsId", "1003")).setup().get();
        // The launch extras are handled during setup, which starts the details of 1003 with no
        // tap.
        assertEquals("1003", shadowOf(started).getNextStartedActivity().getStringExtra("itemId"));
    }

    @Test
    public void theMenuPushAndAnUnknownTypeOpenNothingForAnAnonymousUser() throws Exception {
        MainActivity main = launch();
        // Without a login, the MENU push and the unknown type POLL both start nothing.
        assertNull(opens(main, RDFirebaseMessagingService.class, "type", "SCREEN", "screen", "MENU"));
        assertNull(opens(main, RDFirebaseMessagingService.class, "type", "POLL", "newsId", "1001"));
    }

    /** Queues a SHOW_DIALOG for the app's next poll and returns the activity its dialog is shown on. */
    private Object showDialogFromServer(String heading) {
        // The dialog shown before the push is kept, so a new one can be recognised by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        server.queue(RDAppManager.getInstance().getSessionId(),
                "<rdm action='SHOW_DIALOG' errorCode='0'><property id='1' heading='" + heading + "'/></rdm>");
        AppSession.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 15000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(heading, text(d, R.id.dialogHeading));
        // The dialog's context wraps the activity it belongs to. Its base context is that
        // activity, returned for assertSame.
        return ((ContextWrapper) d.getContext()).getBaseContext();
    }

    @Test
    public void aShowDialogFromTheServerIsShownOnTheOpenScreen() {
        MainActivity main = launch();
        // With MainActivity in front the dialog goes to it. Once details are open, the next dialog
        // goes to the details screen.
        assertSame(main, showDialogFromServer("Update ready"));
        RDAppNavigation.openNewsDetails(main, "1001", CommonConstants.NEWS_TYPE.NEWS);
        NewsDetailActivityV1 details = AppSession.follow(main, NewsDetailActivityV1.class);
        assertSame(details, showDialogFromServer("Breaking"));
    }

    /** A screen that opens the next one and finishes is destroyed after the next one has started. */
    @Test
    public void aShowDialogFromTheServerIsShownOnTheScreenOpenedByAFinishedOne() {
        MainActivity main = launch();
        main.findViewById(R.id.report_news_main).performClick();
        // The report button on an anonymous main screen starts LoginActivity. Its controller is
        // built by hand so the test decides when the login screen is destroyed.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.login_email)).setText(REPORTER_EMAIL);
        // Proceeding with the email shows the password screen, which the test waits for by its
        // visibility.
        login.get().findViewById(R.id.login_button_proceed).performClick();
        AppSession.idleUntil(() -> login.get().findViewById(R.id.login_login_screen).getVisibility() == View.VISIBLE, 10000);
        ((EditText) login.get().findViewById(R.id.login_password)).setText(REPORTER_PASSWORD);
        login.get().findViewById(R.id.login_button_login).performClick();
        // A successful login finishes the login screen and starts CreateFeedActivity from it.
        AppSession.idleUntil(login.get()::isFinishing, 10000);
        CreateFeedActivity create = AppSession.follow(login.get(), CreateFeedActivity.class);
        login.pause().stop().destroy();
        assertSame(create, showDialogFromServer("Breaking"));

        // The right menu is opened from main, and its editorial entry starts FeedsActivity. The
        // menu screen is then destroyed in the same way as the login screen.
        RDAppNavigation.openRightMenu(main);
        ActivityController<LoggedinMenuActivity> menu = Robolectric.buildActivity(LoggedinMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        menu.get().findViewById(R.id.textView_editorial).performClick();
        FeedsActivity feeds = AppSession.follow(menu.get(), FeedsActivity.class);
        menu.pause().stop().destroy();
        assertSame(feeds, showDialogFromServer("Update ready"));
    }
}
