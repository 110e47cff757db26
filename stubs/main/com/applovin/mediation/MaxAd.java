package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX (an ad network, not rebuilt here): a loaded ad as its listeners see it.
 * No ad ever loads, so no instance is ever handed out.
 */
public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    /** Revenue of one impression in dollars. */
    double getRevenue();
}
