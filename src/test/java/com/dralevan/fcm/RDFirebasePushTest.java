package com.dralevan.fcm;

import static com.dralevan.gcm.GCMServiceReceiverTest.deliver;
import static com.dralevan.gcm.GCMServiceReceiverTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Intent;

import com.dralevan.AppTestCase;
import com.dralevan.common.RDAppManager;
import com.dralevan.run.AppSession;
import com.dralevan.server.ServerStandIn;
import com.dralevan.view.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RDFirebasePushTest extends AppTestCase {

    private boolean serverHasToken(String session, String token) {
        return server.sessions().containsKey(session) && token.equals(server.sessions().get(session).get("gcm_user_code"));
    }

    @Test
    public void theTokenReachesTheServerOnStartAndOnRefresh() {
        launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        String session = RDAppManager.getInstance().getSessionId();
        AppSession.idleUntil(() -> serverHasToken(session, token), 10000);

        server.stop();
        server = ServerStandIn.start(AppSession.PORT);
        // startCommand with flags 0 and start id 1 runs the service once, as a single platform
        // start would.
        Robolectric.buildService(RDFirebaseInstanceIDService.class).create().startCommand(0, 1);
        AppSession.idleUntil(() -> serverHasToken(session, token), 10000);
    }

    @Test
    public void aMessageIsNotifiedWithItsHeadingAndTextAndItsTapCarriesItsKeys() throws Exception {
        MainActivity main = launch();
        Notification n = deliver(RDFirebaseMessagingService.class, "heading", "Metro opens", "message", "Read the story", "type", "NEWS", "newsId", "1001");
        assertEquals("Metro opens", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the story", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(n, main);
        assertEquals("NEWS", opened.getStringExtra("type"));
        assertEquals("1001", opened.getStringExtra("newsId"));
    }

    @Test
    public void twoPendingMessagesEachOpenWithTheirOwnKeys() throws Exception {
        MainActivity main = launch();
        Notification first = deliver(RDFirebaseMessagingService.class, "heading", "One", "type", "NEWS", "newsId", "1001");
        Notification second = deliver(RDFirebaseMessagingService.class, "heading", "Two", "type", "NEWS", "newsId", "1002");
        // The later notification is tapped first, then the earlier one, and each must still open
        // with its own newsId; if the two pending intents ended up with the same extras, one of
        // these asserts would fail.
        assertEquals("1002", tap(second, main).getStringExtra("newsId"));
        assertEquals("1001", tap(first, main).getStringExtra("newsId"));
    }
}
