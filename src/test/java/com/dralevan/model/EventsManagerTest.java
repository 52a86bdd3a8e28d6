/*
 * Unit tests for EventsManager's listener bookkeeping, run as plain JUnit without the app.
 * Observers made by named append "name:eventName" to heard, so each test compares one ordered log
 * of what was delivered. Together they fix three rules: adding the same observer twice delivers
 * once, a listener may remove itself during dispatch without stopping the others, and
 * removeAllObjectListeners detaches an observer from every event it joined.
 */
package com.dralevan.model;

import static org.junit.Assert.assertEquals;

import com.dralevan.common.CommonConstants.ALL_EVENTS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventsManagerTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh manager
     * and an empty log.
     */
    private final EventsManager events = new EventsManager();
    private final List<String> heard = new ArrayList<>();

    private Observer named(final String name) {
        return new Observer() {
            @Override
            public void onNotify(EventData data) {
                heard.add(name + ":" + data.getEventName());
            }
        };
    }

    @Test
    public void aListenerAddedTwiceHearsOnce() {
        Observer a = named("a");
        events.addListener(ALL_EVENTS.MODEL_CHANGE, a);
        events.addListener(ALL_EVENTS.MODEL_CHANGE, a);
        events.dispatchEvent(new EventData(ALL_EVENTS.MODEL_CHANGE, "NEWS"));
        // MODEL_ADD has no listener, so only the MODEL_CHANGE entry may appear.
        events.dispatchEvent(new EventData(ALL_EVENTS.MODEL_ADD, "NEWS"));
        assertEquals(List.of("a:MODEL_CHANGE"), heard);
    }

    @Test
    public void aListenerRemovingItselfWhileHandlingLetsTheOthersHear() {
        Observer once = new Observer() {
            @Override
            public void onNotify(EventData data) {
                heard.add("once");
                // Removing itself during its own notification must still let b hear this dispatch,
                // and must keep this observer out of the next one.
                events.removeListener(ALL_EVENTS.LOGIN_SUCCESS, this);
            }
        };
        events.addListener(ALL_EVENTS.LOGIN_SUCCESS, once);
        events.addListener(ALL_EVENTS.LOGIN_SUCCESS, named("b"));
        events.dispatchEvent(new EventData(ALL_EVENTS.LOGIN_SUCCESS, "CM"));
        events.dispatchEvent(new EventData(ALL_EVENTS.LOGIN_SUCCESS, "CM"));
        // "once" comes before b, matching the order they were added, and b hears both dispatches.
        assertEquals(List.of("once", "b:LOGIN_SUCCESS", "b:LOGIN_SUCCESS"), heard);
    }

    @Test
    public void removeAllObjectListenersDetachesFromEveryEvent() {
        Observer a = named("a");
        events.addListener(ALL_EVENTS.MODEL_ADD, a);
        events.addListener(ALL_EVENTS.MODEL_REMOVE, a);
        events.removeAllObjectListeners(a);
        events.dispatchEvent(new EventData(ALL_EVENTS.MODEL_ADD, "NEWS"));
        events.dispatchEvent(new EventData(ALL_EVENTS.MODEL_REMOVE, "NEWS"));
        assertEquals(List.of(), heard);
    }
}
