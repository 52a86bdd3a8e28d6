/*
 * Opens the profile screen from the main activity's menu as the seeded reporter and checks the
 * name, email, location and avatar. It then edits the email and checks that the edit screen
 * closes, the profile shows the new address and the stub server stores it.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.run.AppSession;

import org.junit.Test;

public class ProfileActivityTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ProfileActivity openProfile() {
        MainActivity main = launchAsReporter();
        // The profile item exists only once the options menu is built, so the test waits up to 10
        // s before clicking it.
        AppSession.idleUntil(() -> LoginActivityTest.menuItem(main, R.id.action_profile) != null, 10000);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        return AppSession.follow(main, ProfileActivity.class);
    }

    @Test
    public void theProfileMenuItemShowsTheUserAndEditsTheEmail() {
        ProfileActivity profile = openProfile();
        assertEquals("Asha Verma", text(profile, R.id.profile_name));
        assertEquals(REPORTER_EMAIL, text(profile, R.id.profile_email));
        assertEquals("Connaught Place, New Delhi", text(profile, R.id.profile_location));
        assertNotNull(((ImageView) profile.findViewById(R.id.profile_avatar)).getDrawable());

        profile.findViewById(R.id.profile_edit).performClick();
        ProfileEditActivity edit = AppSession.follow(profile, ProfileEditActivity.class);
        assertEquals(REPORTER_EMAIL, text(edit, R.id.profile_edit_email));
        ((EditText) edit.findViewById(R.id.profile_edit_email)).setText("asha.verma@reporter.example");
        edit.findViewById(R.id.profile_edit_save).performClick();
        // Saving finishes the edit screen at once.
        assertTrue(edit.isFinishing());
        // The profile shows the new email only after an asynchronous refresh.
        AppSession.idleUntil(() -> "asha.verma@reporter.example".equals(text(profile, R.id.profile_email)), 10000);
        // The change must also reach the stub server's user records.
        assertTrue(server.users().stream().anyMatch(u -> "asha.verma@reporter.example".equals(u.get("email"))));
    }
}
