package com.androidnetworking.error;

/** Part of the Fast Android Networking stand-in: a request that failed, with its cause. */
public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
