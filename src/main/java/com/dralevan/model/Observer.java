package com.dralevan.model;

/**
 * Listener of the events that a Subject dispatches.
 */
public interface Observer {
    public void onNotify(EventData data);
}
