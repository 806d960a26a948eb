package com.amazon.aps.shared.analytics;

/** Part of the APS analytics stand-in: the severity of an event. */
public enum APSEventSeverity {
    ERROR
}
