// Stand-in for com.mixerboxlabs.commonlib (an outside library not served here): a small working
// replacement with the member the code calls; the country comes from the device locale.
package com.mixerboxlabs.commonlib;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The country of the device's current locale, e.g. "JP"; "" when the locale has none. */
    public static String getCountry(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }
}
