package com.dralevan.network;

import static org.junit.Assert.assertEquals;

import com.dralevan.AppTestCase;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.rdm.RDM;
import com.dralevan.run.AppSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RDNetworkHandlerTest extends AppTestCase {

    private static final String VALIDATE = "com.rdes.service.rdm.RDMessageHandler#validateEmail";
    /**
     * A copy-on-write list lets the waiting test thread read heard while the listener may be
     * adding to it from another thread.
     */
    private final List<EventData> heard = new CopyOnWriteArrayList<>();
    private final Observer listener = new Observer() {
        @Override
        public void onNotify(EventData data) {
            heard.add(data);
        }
    };

    private void validate(String email) {
        RDM rdm = new RDM(VALIDATE);
        rdm.setRDMProperty("email", email);
        RDNetworkHandler.getInstance().sendRDMSync(rdm);
        // The send returns before the check; this waits up to 10000 ms for the first event.
        AppSession.idleUntil(() -> !heard.isEmpty(), 10000);
    }

    @Test
    public void aReplyBecomesRdmResponseForTheRequestAction() {
        RDConnectionManager.getInstance().addListener(ALL_EVENTS.RDM_RESPONSE, listener);
        validate("asha@reporter.example");

        assertEquals(VALIDATE, heard.get(0).getModelName());
        // The error code is read from the reply RDM that the event carries.
        assertEquals(Integer.valueOf(-10), heard.get(0).getRdm().getErrorCode());
        assertEquals(RDConnectionManager.CONNECTION_STATE.CONNECTED, RDConnectionManager.getInstance().getConnectionState());
    }

    @Test
    public void anUnreachableServerGivesConnectionFailure() {
        // The server is stopped before the send, so the request cannot reach it.
        server.stop();
        RDConnectionManager.getInstance().addListener(ALL_EVENTS.CONNECTION_FAILURE, listener);
        validate("asha@reporter.example");

        assertEquals(VALIDATE, heard.get(0).getModelName());
        assertEquals(RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED, RDConnectionManager.getInstance().getConnectionState());
    }
}
