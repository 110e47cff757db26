package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's start-up hook that the launcher calls (a sign-in and analytics
 * service, not rebuilt here): it does nothing.
 */
public final class g_2 {
    private g_2() {
    }

    public static void E(Activity activity) {
    }
}
