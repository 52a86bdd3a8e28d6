/*
 * Lets observers register and unregister for each event name, and dispatches events to them.
 */
package com.dralevan.model;

import com.dralevan.common.CommonConstants;

public interface Subject {
    public void addListener(CommonConstants.ALL_EVENTS eventname, Observer observer);

    public void removeListener(CommonConstants.ALL_EVENTS eventname, Observer observer);

    public void dispatchEvent(EventData eventData);
}
