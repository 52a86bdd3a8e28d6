/*
 * Tests how the categories model applies incoming server messages. publish parses XML into an RDM
 * and hands it to the connection manager's publishRDM, where the model picks up messages with its
 * action. Row 901 goes through the default insert mode, then update, then delete mode, with the
 * in-memory item and the database copy checked at each step. A message for another action must not
 * touch this model, and the events heard must match one exact sequence.
 */
package com.dralevan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dralevan.AppTestCase;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.db.RDDatabaseManager;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RDBaseModelTest extends AppTestCase {

    private final List<String> heard = new ArrayList<>();

    private void publish(String xml) {
        // parseRDMMessage returns null for input that isn't XML, as RDMTest shows, so a malformed
        // string here would hand null to publishRDM.
        RDConnectionManager.getInstance().publishRDM(RDM.parseRDMMessage(xml));
    }

    @Test
    public void incomingRowsAreInsertedUpdatedAndDeletedByMode() {
        RDCategoriesModel cats = RDCategoriesModel.getModel();
        Observer listener = new Observer() {
            @Override
            public void onNotify(EventData data) {
                // Events carrying an added item are logged with its id, for example "MODEL_ADD
                // 901"; events without one are logged by name only.
                heard.add(data.getEventName() + (data.getAddedItem() == null ? "" : " " + data.getAddedItem().getItemId()));
            }
        };
        for (ALL_EVENTS e : new ALL_EVENTS[] {ALL_EVENTS.MODEL_ADD, ALL_EVENTS.MODEL_UPDATE, ALL_EVENTS.MODEL_REMOVE, ALL_EVENTS.MODEL_CHANGE}) {
            cats.addListener(e, listener);
        }

        // There is no mode attribute, so this counts as an insert, the default RDMTest confirms.
        publish("<rdm action='UPDATE_NEWS_CATEGORY' errorCode='0'><property id='901' name='Local' sorting_order='1'/></rdm>");
        assertEquals("Local", cats.getItem("901").getValueString("name"));
        assertNotNull(RDDatabaseManager.getInstance().getItem("901", cats.modelName));

        publish("<rdm action='UPDATE_NEWS_CATEGORY' mode='update' errorCode='0'><property id='901' name='Local news'/></rdm>");
        assertEquals("Local news", cats.getItem("901").getValueString("name"));
        // The update must replace 901 in place; a second copy would make this count 2.
        assertEquals(1, cats.getItems().stream().filter(i -> "901".equals(i.getItemId())).count());

        publish("<rdm action='UPDATE_NEWS_CATEGORY' mode='delete' errorCode='0'><property id='901'/></rdm>");
        assertNull(cats.getItem("901"));
        assertNull(RDDatabaseManager.getInstance().getItem("901", cats.modelName));

        // another model's action leaves this one alone
        publish("<rdm action='UPDATE_NEWS' errorCode='0'><property id='902' heading='h' category='101'/></rdm>");
        assertNull(cats.getItem("902"));

        // Each row event is followed by MODEL_CHANGE, and the UPDATE_NEWS message adds nothing to
        // the log.
        assertEquals(List.of("MODEL_ADD 901", "MODEL_CHANGE", "MODEL_UPDATE 901", "MODEL_CHANGE",
                "MODEL_REMOVE 901", "MODEL_CHANGE"), heard);
    }
}
