/*
 * Tests the utility methods under Robolectric with FreshApplication and no server. It covers time
 * conversion of unreadable text, sizing image URLs inside HTML, dp-based sizes for scroll images,
 * the hour the date-time picker reports, and showing the soft keyboard. activity() builds and sets
 * up a plain Activity for the methods that need a context or show a dialog.
 */
package com.dralevan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.dralevan.FreshApplication;
import com.dralevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The utils methods on plain input, in the app's process without a server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class UtilsTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anUnreadableTimeConvertsToEmptyText() {
        // An unparseable time gives an empty string in both directions rather than an exception.
        assertEquals("", DateTimeUtil.getCurrentTimeStringFromGMT("soon"));
        assertEquals("", DateTimeUtil.getGMTTimeStringFromCurrent("soon"));
    }

    @Test
    public void anImageUrlWithoutQueryGetsItsSizeAsAQuery() {
        String html = NewsUtils.handleImages("<p>x</p><img src=\"http://example.com/a.png\">");
        // The HTML is the failure message. The URL has no query, so "?width=500&height=300" is
        // appended and the src is rewritten in single quotes.
        assertTrue(html, html.contains("src='http://example.com/a.png?width=500&height=300'"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void smallScrollImagesTakeTheirSizeInDp() {
        ImageView image = new ImageView(activity());
        CommonUtils.setSmallImageScrollDimensions(image);
        // Under xhdpi one dp is two pixels, so 160 by 120 pixels means the method sets 80 by 60
        // dp.
        assertEquals(160, image.getLayoutParams().width);
        assertEquals(120, image.getLayoutParams().height);
    }

    @Test
    public void anAfternoonPickKeepsItsHour() {
        String[] picked = new String[1];
        // The picked text is kept in a one-slot array because a lambda cannot assign a local
        // variable.
        CommonUtils.startDateTimePicker(activity(), null, dateTime -> picked[0] = dateTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setCurrentHour(15);
        time.setCurrentMinute(30);
        dialog.findViewById(R.id.date_time_set).performClick();
        // A 15:30 pick must come out as " 15:30:00" in 24-hour form; conversion to a 12-hour clock
        // would give 03.
        assertTrue(picked[0], picked[0].endsWith(" 15:30:00"));
    }

    @Test
    public void showKeyPadShowsTheKeyboard() {
        Activity activity = activity();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // The field is attached and focused before showKeyPad is called.
        edit.requestFocus();
        CommonUtils.showKeyPad(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
