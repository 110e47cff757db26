package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX (an ad network, not rebuilt here): a loaded ad as its listeners see it.
 * Only the interstitial stand-in hands one out (itself), once a test has it load an ad.
 */
public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    /** Revenue of one impression in dollars. */
    double getRevenue();
}
