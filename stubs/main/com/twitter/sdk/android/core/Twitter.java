package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (a sign-in service, not served here): initialising keeps nothing.
 */
public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
