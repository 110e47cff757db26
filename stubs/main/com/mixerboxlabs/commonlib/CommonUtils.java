// Stand-in for com.mixerboxlabs.commonlib (an outside library not served here): a small working
// replacement with the member the code calls; the country code comes from the device locale.
package com.mixerboxlabs.commonlib;

import android.content.Context;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The device's country code, e.g. "JP" (see LocaleUtils.getCountry); never null. */
    public static String getCountryCode(Context context) {
        return LocaleUtils.getCountry(context);
    }
}
