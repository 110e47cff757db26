package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin MAX's interstitial ad (an ad network, not rebuilt here): by itself it never
 * has an ad ready, so loadAd() brings no load callback. Only a test sets testFillRevenue: the next
 * loadAd() then loads one ad of that revenue. showAd() shows it as a full-screen dialog with a
 * Close button (onAdDisplayed); closing it reports onAdHidden, as an ad closed by its user.
 */
public class MaxInterstitialAd implements MaxAd {
    /** Set by a test only: the revenue (dollars per impression) of one ad that the next loadAd() fills. */
    public static double testFillRevenue;

    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private double revenue;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * With testFillRevenue at 0 no callback comes, unlike MAX, which reports onAdLoaded or
     * onAdLoadFailed.
     */
    public void loadAd() {
        if (testFillRevenue > 0) {
            revenue = testFillRevenue;
            testFillRevenue = 0;
            ready = true;
            listener.onAdLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        Dialog ad = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> ad.dismiss());
        ad.setContentView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ad.setOnDismissListener(d -> listener.onAdHidden(this));
        ad.show();
        ready = false;
        listener.onAdDisplayed(this);
    }

    public void destroy() {
    }
}
