package com.tenjin.android;

import android.content.Context;

/**
 * Stand-in for the Tenjin attribution SDK (an ad-attribution service, not served here): one
 * instance per process; connect() sends nothing.
 */
public class TenjinSDK {
    private static TenjinSDK instance;

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void connect() {
    }
}
