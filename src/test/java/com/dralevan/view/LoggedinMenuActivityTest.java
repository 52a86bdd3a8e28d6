/*
 * Opens the logged-in side menu from the main screen as the reporter, then checks what it shows
 * and what each entry starts. openMenu goes through RDAppNavigation.openRightMenu and follows the
 * LoggedinMenuActivity that gets started. clickAndGetStarted returns the intent started by a tap,
 * so tests check the target class and flags without following it. A tap finishes the menu, so the
 * first test opens a new menu for each entry.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.RDAppManager;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.run.AppSession;
import com.dralevan.utils.LanguageUtil;

import org.junit.Test;

public class LoggedinMenuActivityTest extends AppTestCase {

    private static LoggedinMenuActivity openMenu(MainActivity main) {
        RDAppNavigation.openRightMenu(main);
        return AppSession.follow(main, LoggedinMenuActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent clickAndGetStarted(LoggedinMenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void theMenuShowsTheReporterAndOpensEachScreen() {
        MainActivity main = launchAsReporter();
        // The expected count is the reporter's stories on the server, userId 501, that are not
        // DELETED; the menu's editorial count must reach this number.
        long stories = server.stories().stream().filter(s -> "501".equals(s.get("userId")) && !"DELETED".equals(s.get("state"))).count();
        LoggedinMenuActivity menu = openMenu(main);
        AppSession.idleUntil(() -> text(menu, R.id.textView_editorial_count).equals("" + stories), 10000);
        assertEquals("Asha Verma", text(menu, R.id.menu_name));
        assertEquals("Connaught Place, New Delhi", text(menu, R.id.menu_location));
        // The profile image was not created from the default avatar drawable, so a picture was
        // set.
        assertNotEquals(R.drawable.avatar, shadowOf(((ImageView) menu.findViewById(R.id.menu_imgProfile)).getDrawable()).getCreatedFromResId());

        assertEquals(CreateFeedActivity.class.getName(), clickAndGetStarted(menu, R.id.textView_create_feed).getComponent().getClassName());
        // Starting create-feed also finishes the menu.
        assertTrue(menu.isFinishing());
        LoggedinMenuActivity feeds = openMenu(main);
        assertEquals(FeedsActivity.class.getName(), clickAndGetStarted(feeds, R.id.textView_editorial).getComponent().getClassName());
        LoggedinMenuActivity reset = openMenu(main);
        assertEquals(ResetPasswordActivity.class.getName(), clickAndGetStarted(reset, R.id.reset_password).getComponent().getClassName());
    }

    @Test
    public void hindiRestartsTheMainScreenInHindi() {
        MainActivity main = launchAsReporter();
        LoggedinMenuActivity menu = openMenu(main);
        Intent restart = clickAndGetStarted(menu, R.id.change_language_hindi);
        // Choosing Hindi sets LanguageUtil.locale at once and restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals("hi", LanguageUtil.locale.getLanguage());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The Hindi partner's category 201 then loads, and the app's partner becomes news_hi.
        AppSession.idleUntil(() -> RDCategoriesModel.getModel().getItem("201") != null, 10000);
        assertEquals("news_hi", RDAppManager.getInstance().getPartner());
    }

    @Test
    public void logoutClearsTheUserAndSignsInAnonymously() {
        MainActivity main = launchAsReporter();
        LoggedinMenuActivity menu = openMenu(main);
        Intent restart = clickAndGetStarted(menu, R.id.textView_logout);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Logout clears the logged-in state before any server reply is awaited.
        assertFalse(RDConnectionManager.getInstance().isLoggedInUser());

        // The app then signs in anonymously, so a user item with is_anonymous "true" and no
        // firstName replaces the reporter.
        AppSession.idleUntil(() -> RDUserModel.getModel().getMyUserItem() != null
                && "true".equals(RDUserModel.getModel().getMyUserItem().getValueString("is_anonymous")), 10000);
        assertNull(RDUserModel.getModel().getMyUserItem().getValueString("firstName"));
        // The server keeps no session for user 501.
        assertTrue(server.sessions().values().stream().noneMatch(s -> "501".equals(s.get("userId"))));
        // The main toolbar shows the login item again.
        AppSession.idleUntil(() -> LoginActivityTest.menuItem(main, R.id.action_login) != null, 10000);
    }
}
