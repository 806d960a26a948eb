package com.androidnetworking.common;

/** Part of the Fast Android Networking stand-in: how soon a request should run. */
public enum Priority {
    MEDIUM
}
