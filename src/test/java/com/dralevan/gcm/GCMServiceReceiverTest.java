/*
 * Checks the older message receiver service and provides the deliver and tap helpers that the
 * Firebase test imports. deliver packs alternating key and value strings into an intent, runs the
 * given service through create and startCommand, and returns the one notification posted. tap
 * fires that notification's content intent and passes the started intent to the running
 * MainActivity through onNewIntent. The tests check the title, the big picture and the extras a
 * tap carries, and that a bare message is still notified.
 */
package com.dralevan.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dralevan.AppTestCase;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.view.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GCMServiceReceiverTest extends AppTestCase {

    /** Delivers a message with these key/value pairs to the service as the platform does; returns the one notification it posts. */
    public static Notification deliver(Class<? extends Service> service, String... keys) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first makes the size check below count only what this
        // delivery posts; without it, a second deliver in the same test would find two.
        nm.cancelAll();
        Intent message = new Intent();
        // Keys are read in pairs, key then value, so ("type","NEWS","newsId","1001") gives
        // type=NEWS and newsId=1001. An odd count makes keys[i + 1] throw on the last key.
        for (int i = 0; i < keys.length; i += 2) {
            message.putExtra(keys[i], keys[i + 1]);
        }
        Robolectric.buildService(service, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The test fails unless exactly one notification was posted.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Taps the notification: its intent starts MainActivity, which is singleTop and on top, so it gets onNewIntent. */
    public static Intent tap(Notification n, MainActivity main) throws Exception {
        n.contentIntent.send();
        // The next started activity is the intent the pending intent launched, and the component
        // check fails if it targets anything other than MainActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Passing that intent to callActivityOnNewIntent lets MainActivity act on the keys. The
        // last test depends on this when it checks that nothing further is started.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started);
        return started;
    }

    @Test
    public void aMessageIsNotifiedWithTheServersPictureAndItsTapCarriesItsKeys() throws Exception {
        MainActivity main = launch();
        Notification byId = deliver(GCMServiceReceiver.class, "message", "Metro opens", "type", "NEWS", "newsId", "1001", "primaryImageId", "301");
        assertEquals("Metro opens", byId.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(250, ((Bitmap) byId.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        Intent opened = tap(byId, main);
        assertEquals("1001", opened.getStringExtra("newsId"));
        assertEquals("301", opened.getStringExtra("primaryImageId"));

        // The picture URL is the connection manager's image server URL with type=0 and uid=302
        // appended, so this message carries its picture by imageURL rather than by image id.
        String picture = RDConnectionManager.getInstance().getImageServerURL() + "&type=0&uid=302";
        Notification byUrl = deliver(GCMServiceReceiver.class, "message", "Potholes", "type", "URL", "url", "x.example", "imageURL", picture);
        assertEquals(150, ((Bitmap) byUrl.extras.get(Notification.EXTRA_PICTURE)).getHeight());
    }

    @Test
    public void aMessageWithoutTypeOrPictureIsStillNotified() throws Exception {
        MainActivity main = launch();
        Notification n = deliver(GCMServiceReceiver.class, "message", "Good morning");
        assertEquals("Good morning", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        tap(n, main);
        // A message with no type still notifies, but tapping it must lead MainActivity to start no
        // further activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
