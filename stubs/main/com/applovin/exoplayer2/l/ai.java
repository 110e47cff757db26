package com.applovin.exoplayer2.l;

import android.os.Build;

/**
 * Stand-in for the utility class of the ExoPlayer copy inside the AppLovin SDK (an ad network, not
 * rebuilt here), holding what the first commit's com/applovin/exoplayer2/b/i_2.java reads:
 * a_4 is the device's API level.
 */
public final class ai {
    public static final int a_4 = Build.VERSION.SDK_INT;

    private ai() {
    }
}
