/*
 * Drives the reset-password screen end to end. openFromMenu launches the main screen as the
 * reporter, opens the right-hand menu and follows the reset_password click into
 * ResetPasswordActivity. submit fills the old, new and retyped fields and presses proceed.
 * dialogSays checks the latest alert dialog's message, and reporterPassword reads what the test
 * case's server has stored for user 501. One test checks that a correct change reaches the server;
 * the other checks the mismatch, blank and wrong-old-password messages, and that a wrong old
 * password keeps the screen open and the stored password unchanged.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.run.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResetPasswordActivityTest extends AppTestCase {

    private ResetPasswordActivity openFromMenu() {
        MainActivity main = launchAsReporter();
        RDAppNavigation.openRightMenu(main);
        LoggedinMenuActivity menu = AppSession.follow(main, LoggedinMenuActivity.class);
        menu.findViewById(R.id.reset_password).performClick();
        return AppSession.follow(menu, ResetPasswordActivity.class);
    }

    private static void submit(ResetPasswordActivity reset, String old, String first, String again) {
        ((EditText) reset.findViewById(R.id.reset_old_pass)).setText(old);
        ((EditText) reset.findViewById(R.id.reset_new_pass)).setText(first);
        ((EditText) reset.findViewById(R.id.reset_retype_pass)).setText(again);
        reset.findViewById(R.id.reset_button_proceed).performClick();
    }

    private static boolean dialogSays(String message) {
        // The null check covers the case where no dialog has been shown yet. The text must match
        // exactly, so any other wording counts as not shown.
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private String reporterPassword() {
        // Ids are compared as strings. findFirst().get() throws if no user has id 501, so the test
        // fails outright instead of comparing against null.
        return server.users().stream().filter(u -> "501".equals(u.get("id"))).findFirst().get().get("password");
    }

    @Test
    public void theOldPasswordAndTheNewOneTwiceChangeIt() {
        ResetPasswordActivity reset = openFromMenu();
        submit(reset, REPORTER_PASSWORD, "fresh-pass", "fresh-pass");
        // The change completes asynchronously, so the test idles until the activity is finishing
        // (bounded by 10000) before reading the server.
        AppSession.idleUntil(reset::isFinishing, 10000);
        assertEquals("fresh-pass", reporterPassword());
    }

    @Test
    public void mismatchBlankAndAWrongOldPasswordShowTheCodesMessages() {
        ResetPasswordActivity reset = openFromMenu();
        // These two cases are asserted straight after the click with no idling, so their dialogs
        // must appear without waiting on the server.
        submit(reset, REPORTER_PASSWORD, "fresh-pass", "fresh-pas");
        assertTrue(dialogSays(reset.getString(R.string.reset_password_mismatch)));
        submit(reset, REPORTER_PASSWORD, "", "");
        assertTrue(dialogSays(reset.getString(R.string.login_password_blank)));

        submit(reset, "not-my-password", "fresh-pass", "fresh-pass");
        // A wrong old password is only rejected once the request is answered, so the test idles
        // until the error dialog appears.
        AppSession.idleUntil(() -> dialogSays(reset.getString(R.string.error_changing_password)), 10000);
        assertFalse(reset.isFinishing());
        // The server still holds the original password, so the failed attempt stored nothing.
        assertEquals(REPORTER_PASSWORD, reporterPassword());
    }
}
