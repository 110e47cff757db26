/*
 * Reports a back-interstitial ad event to rewarded_video/back_interstitial_log as form fields. It
 * combines the caller's ad details with the version code and stored user totals. Optional start
 * and finish tasks wrap the request, and the finish task runs before the parent callback's finish.
 * The response is not read; only an IllegalStateException raised during handling is caught and
 * logged.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.RewardedVideoBackInterstitialLogResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RewardedVideoBackInterstitialLogControl {
    /**
     * Logs one back-interstitial event. The price sum and impression count are read from
     * AppPrefs at send time, not passed in.
     */
    public static void sendBackInterstitialLog(final Activity activity, Retrofit retrofit, Task startTask, final Task finishTask, int position, int click, String adUnitId, double price, String networkName) {
        // startTask runs on the caller's thread before the request is built, so it comes ahead of
        // any network activity.
        if (startTask != null) {
            startTask.run();
        }

        // Arguments bind to Service.getResult by position, in this order: position, click,
        // version, ad unit id, price sum, impression count, price, network name. Reordering them
        // would send values under the wrong form keys.
        final Call<RewardedVideoBackInterstitialLogResult> call = retrofit
                .create(Service.class)
                .getResult(
                        position,
                        click,
                        ViewUtils.getVersionCode(),
                        adUnitId,
                        AppPrefs.getUserPriceSum(activity),
                        AppPrefs.getUserImpression(activity),
                        price,
                        networkName
                );

        call.enqueue(new RetryCallback<RewardedVideoBackInterstitialLogResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<RewardedVideoBackInterstitialLogResult> call, Response<RewardedVideoBackInterstitialLogResult> response) {
                try {

                    if (response.isSuccessful()) {
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // Forwarded after the try block, so the parent callback handles every response
                // whatever its status.
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // A null finishTask is skipped, and only the parent finish runs.
                if (finishTask != null) {
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = RewardedVideoBackInterstitialLogControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("rewarded_video/back_interstitial_log")
        Call<RewardedVideoBackInterstitialLogResult> getResult(
                @Field("position") int position,
                @Field("click") int click,
                @Field("version") int version,
                @Field("adunitid") String adUnitId,
                @Field("price_sum") float priceSum,
                @Field("impression") int impression,
                @Field("price") double price,
                @Field("network_name") String networkName
        );
    }
}
