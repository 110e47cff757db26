package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (a sign-in service, not served here): its logger, which logs nothing.
 */
public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
