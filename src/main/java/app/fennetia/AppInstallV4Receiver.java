/*
 * Handles a broadcast carrying a "referrer" extra. The raw string is stored through AppPrefs, then
 * split into &-separated key=value pairs, and the promo, campaign, source and medium values found
 * there are each stored as well.
 */
package app.fennetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.fennetia.sdk.AppPrefs;

public class AppInstallV4Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // referrerの中身を key=value に分けて保存する
        if (intent.hasExtra("referrer")) {
            // The raw extra is saved before parsing, so it is kept even when no pair matches a
            // known key.
            AppPrefs.saveReferrer(context, intent.getStringExtra("referrer"));

            String referrer = intent.getStringExtra("referrer");
            if (referrer == null)
                referrer = "";
            String[] dataArray = referrer.split("&");

            String promoCode = "";
            String campaignName = "";
            String sourceName = "";
            String mediumName = "";

            for (String data : dataArray) {
                try {
                    // A pair with no "=" splits into a one-element array, so reading index 1
                    // throws and the catch below skips that pair; for example "a&utm_source=x"
                    // keeps only source "x". An empty referrer gives one empty pair, which is
                    // skipped the same way.
                    String key = data.split("=")[0];
                    String value = data.split("=")[1];

                    // promo_code and utm_content fill the same slot, so when both appear the later
                    // one in the string wins.
                    if (key.equals("promo_code") || key.equals("utm_content")) {
                        promoCode = value;
                    } else if (key.equals("utm_campaign")) {
                        campaignName = value;
                    } else if (key.equals("utm_source")) {
                        sourceName = value;
                    } else if (key.equals("utm_medium")) {
                        mediumName = value;
                    }
                } catch (ArrayIndexOutOfBoundsException ignore) {
                }
            }

            // All four values are written every time, so a key that is absent stores "" and clears
            // any earlier value.
            AppPrefs.setPromoCode(context, promoCode);
            AppPrefs.setCampaignName(context, campaignName);
            AppPrefs.setSourceName(context, sourceName);
            AppPrefs.setMediumName(context, mediumName);
        }

    }
}
