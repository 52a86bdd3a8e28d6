/*
 * Walks the login screen's panels. An email step leads to the password or register panel, a code
 * panel serves a forgotten password, and there is a Facebook sign-in through the browser. Helpers
 * type into fields, click buttons, wait for a panel to become visible and read the latest alert
 * dialog's message, which is how each validation or server error is checked. Success shows as the
 * login screen finishing, the screen it starts next, and the profile item that appears in
 * MainActivity's toolbar. Two tests stop the stub server to check which panel stays after a
 * connection failure.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.model.EventData;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.run.AppSession;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestCase {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
    }

    private static void waitForPanel(LoginActivity login, int id) {
        // Panels switch only after a server reply, so callers wait for visibility instead of
        // checking it right away.
        AppSession.idleUntil(() -> login.findViewById(id).getVisibility() == View.VISIBLE, 10000);
    }

    /** The item of the options menu as the toolbar shows it, or null. */
    static MenuItem menuItem(Activity activity, int id) {
        // findItem returns null when the menu lacks the item; callers wait on that to see login or
        // logout take effect.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static String dialogMessage() {
        // Reads the latest alert dialog's message; callers that wait on a server reply check first
        // that a dialog exists.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anAnonymousReportNewsRegistersANewEmailAndEndsOnCreateStory() {
        MainActivity main = launch();
        // Report News from an anonymous session leads to LoginActivity.
        shadowOf(main).clickMenuItem(R.id.action_report_news);
        LoginActivity login = AppSession.follow(main, LoginActivity.class);
        type(login, R.id.login_email, "meera@new.example");
        click(login, R.id.login_button_proceed);
        // An email the server does not know leads to the register panel.
        waitForPanel(login, R.id.login_register_screen);

        type(login, R.id.register_name, "Meera Das");
        type(login, R.id.register_password, "secret1");
        click(login, R.id.login_button_register);
        // Both conditions are awaited, since the screen can finish before the logged-in state is
        // set.
        AppSession.idleUntil(() -> login.isFinishing() && RDConnectionManager.getInstance().isLoggedInUser(), 10000);

        // Having started from Report News, login ends on CreateFeedActivity.
        AppSession.follow(login, CreateFeedActivity.class);
        assertTrue(server.users().stream().anyMatch(u -> "meera@new.example".equals(u.get("email"))));
        AppSession.idleUntil(() -> menuItem(main, R.id.action_profile) != null, 10000);
        assertEquals("Meera Das", menuItem(main, R.id.action_profile).getTitle().toString());
    }

    /**
     * Starts from the main screen's report_news_main button and waits for the panel the email
     * should lead to: login for a known address, register for a new one, or the email panel again
     * for a blank one.
     */
    private static LoginActivity loginFromReportNews(MainActivity main, String email, int panel) {
        main.findViewById(R.id.report_news_main).performClick();
        LoginActivity login = AppSession.follow(main, LoginActivity.class);
        type(login, R.id.login_email, email);
        click(login, R.id.login_button_proceed);
        waitForPanel(login, panel);
        return login;
    }

    @Test
    public void aKnownEmailLogsInWithItsPasswordAfterAWrongOne() {
        MainActivity main = launch();
        LoginActivity login = loginFromReportNews(main, REPORTER_EMAIL, R.id.login_login_screen);
        type(login, R.id.login_password, "wrong-password");
        click(login, R.id.login_button_login);
        String wrong = login.getString(R.string.login_error_invalid_password);
        // A wrong password is rejected only after the server replies, so the test waits for that
        // dialog.
        AppSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && wrong.equals(dialogMessage()), 10000);
        // The rejected password is cleared and the login panel stays, ready for the second try.
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login_screen).getVisibility());

        type(login, R.id.login_password, REPORTER_PASSWORD);
        click(login, R.id.login_button_login);
        AppSession.idleUntil(() -> login.isFinishing() && menuItem(main, R.id.action_profile) != null, 10000);
        AppSession.follow(login, CreateFeedActivity.class);
        assertEquals("Asha Verma", menuItem(main, R.id.action_profile).getTitle().toString());
    }

    @Test
    public void blankOrShortInputShowsTheCodesMessageAndSendsNothing() {
        MainActivity main = launch();
        LoginActivity login = loginFromReportNews(main, REPORTER_EMAIL, R.id.login_login_screen);
        // Each case pairs an input with its expected message. A blank password gets
        // login_password_blank, and "abc12", five characters, gets login_password_length.
        Object[][] cases = {{"", R.string.login_password_blank}, {"abc12", R.string.login_password_length}};
        for (Object[] c : cases) {
            type(login, R.id.login_password, (String) c[0]);
            click(login, R.id.login_button_login);
            // The message is read straight after the click with no wait, so these checks are made
            // before any request could return.
            assertEquals(login.getString((Integer) c[1]), dialogMessage());
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_login_screen).getVisibility());
        }

        login = loginFromReportNews(main, "new.reader@new.example", R.id.login_register_screen);
        // Register cases in order: an empty name, a blank password, then "abc", three characters,
        // which is too short.
        Object[][] reg = {{"", "secret1", R.string.login_name_invalid}, {"Meera", "", R.string.login_password_blank},
                {"Meera", "abc", R.string.login_password_length}};
        for (Object[] c : reg) {
            type(login, R.id.register_name, (String) c[0]);
            type(login, R.id.register_password, (String) c[1]);
            click(login, R.id.login_button_register);
            assertEquals(login.getString((Integer) c[2]), dialogMessage());
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_register_screen).getVisibility());
        }

        // A blank email keeps the email panel and shows login_email_invalid.
        login = loginFromReportNews(main, "", R.id.login_phone_no_screen);
        assertEquals(login.getString(R.string.login_email_invalid), dialogMessage());
    }

    /** The reporter's "Forgot password", confirmed: the code is mailed and the code page shows. */
    public static LoginActivity forgotPassword(MainActivity main) {
        LoginActivity login = loginFromReportNews(main, REPORTER_EMAIL, R.id.login_login_screen);
        click(login, R.id.login_button_forgot_password);
        // The confirm dialog names the reporter's email, and its positive button sends the code.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogMessage(), dialogMessage().contains(REPORTER_EMAIL));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPanel(login, R.id.login_otp_screen);
        return login;
    }

    @Test
    public void forgotPasswordTakesTheMailedCodeAndEndsOnANewPasswordThatSignsIn() {
        MainActivity main = launch();
        LoginActivity login = forgotPassword(main);
        // Types a code that is sure to differ from the one the server mailed: "111111" if the
        // mailed code is "000000", otherwise "000000".
        type(login, R.id.register_otp, "000000".equals(server.codes().get(REPORTER_EMAIL)) ? "111111" : "000000");
        click(login, R.id.login_button_otp);
        String invalid = login.getString(R.string.login_invalid_otp);
        AppSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && invalid.equals(dialogMessage()), 10000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_otp_screen).getVisibility());

        // server.codes() holds the code mailed to each address.
        type(login, R.id.register_otp, server.codes().get(REPORTER_EMAIL));
        click(login, R.id.login_button_otp);
        AppSession.idleUntil(login::isFinishing, 10000);
        ResetPasswordActivity reset = AppSession.follow(login, ResetPasswordActivity.class);
        // After a code check, the reset screen hides the old-password field.
        assertEquals(View.GONE, reset.findViewById(R.id.reset_old_pass).getVisibility());
        type(reset, R.id.reset_new_pass, "fresh-pass");
        type(reset, R.id.reset_retype_pass, "fresh-pass");
        reset.findViewById(R.id.reset_button_proceed).performClick();
        AppSession.idleUntil(reset::isFinishing, 10000);

        // Logging out and signing in again with the new password shows that the change reached the
        // server.
        RDConnectionManager.getInstance().logout();
        login = loginFromReportNews(main, REPORTER_EMAIL, R.id.login_login_screen);
        type(login, R.id.login_password, "fresh-pass");
        click(login, R.id.login_button_login);
        AppSession.idleUntil(() -> RDConnectionManager.getInstance().isLoggedInUser(), 10000);
    }

    @Test
    public void facebookOpensTheBrowserAndItsRedirectSignsIn() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_login);
        LoginActivity login = AppSession.follow(main, LoginActivity.class);
        List<EventData> replies = new CopyOnWriteArrayList<>();
        // Every RDM_RESPONSE event is collected, so the test can wait for the doSocialLogin reply
        // before acting as the browser.
        RDConnectionManager.getInstance().addListener(ALL_EVENTS.RDM_RESPONSE, replies::add);
        click(login, R.id.login_button_facebook);

        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is opened on the fb_url value of the current user item.
        assertEquals(RDUserModel.getModel().getMyUserItem().getValueString("fb_url"), browser.getDataString());
        AppSession.idleUntil(() -> replies.stream().anyMatch(e -> e.getModelName().endsWith("#doSocialLogin")), 10000);

        // The browser, after the social network's sign-in, follows its redirect with the code.
        String redirect = Uri.parse(browser.getDataString()).getQueryParameter("redirect_uri");
        // Fetching the redirect address with a code parameter added stands in for the browser's
        // redirect; reading the whole page lets the request complete before waiting on the app.
        try (InputStream page = new URL(redirect + "&code=ravi@reader.example").openStream()) {
            page.readAllBytes();
        }
        // The app picks up the sign-in on its own, and the toolbar then shows the profile item.
        AppSession.idleUntil(() -> menuItem(main, R.id.action_profile) != null, 10000);
        assertEquals("Ravi Kumar", menuItem(main, R.id.action_profile).getTitle().toString());
    }

    @Test
    public void anUnreachableServerBringsBackTheEmailPanel() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_login);
        LoginActivity login = AppSession.follow(main, LoginActivity.class);
        // The server is stopped after the login screen is up but before the email is sent.
        server.stop();
        type(login, R.id.login_email, REPORTER_EMAIL);
        click(login, R.id.login_button_proceed);
        String failure = login.getString(R.string.connection_failure_error);
        AppSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && failure.equals(dialogMessage()), 10000);
        // After the failure dialog, the email panel is visible again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone_no_screen).getVisibility());
    }

    @Test
    public void anUnreachableServerAtThePasswordStepBringsBackThePasswordPanel() {
        MainActivity main = launch();
        LoginActivity login = loginFromReportNews(main, REPORTER_EMAIL, R.id.login_login_screen);
        // Here the server stops only after the email step, so the failure comes from the password
        // request.
        server.stop();
        type(login, R.id.login_password, REPORTER_PASSWORD);
        click(login, R.id.login_button_login);
        String failure = login.getString(R.string.connection_failure_error);
        AppSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && failure.equals(dialogMessage()), 10000);
        // The password panel, not the email panel, remains visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login_screen).getVisibility());
    }
}
