package com.amazon.aps.shared.analytics;

/** Part of the APS analytics stand-in: the kind of an event. */
public enum APSEventType {
    EXCEPTION
}
