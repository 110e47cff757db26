// Stand-in for SafeDK's DexBridge (SafeDK is an ad-monitoring SDK not served here): the hook
// that the application calls at the start of onCreate does nothing here.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
