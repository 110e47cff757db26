/*
 * Registers a new account by posting a tester category flag, the package name, version code,
 * attribution, an upper-cased country code and a promoRules flag. A successful result goes to the
 * activity's register handler. Attribution values are written to the debug log before the call.
 * Failures and handler exceptions are written both to the debug log under the tag "coffee" and
 * through ViewUtils. Optional start and finish tasks wrap the request.
 */
package app.fennetia.sdk.control;

import android.util.Log;

import com.mixerboxlabs.commonlib.CommonUtils;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.games.DeviceInfo;
import app.fennetia.sdk.result.UserRegisterV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserRegisterV4Control {
    public static void register(MainPageV4Activity activity, Retrofit retrofit, Task startTask, final Task finishTask) {
        if (startTask != null) {
            startTask.run();
        }

        Service service = retrofit.create(Service.class);
        String utmCampaign = AppPrefs.getCampaignName(activity);
        String utmSource = AppPrefs.getSourceName(activity);
        String utmMedium = AppPrefs.getMediumName(activity);
        // Upper-casing uses the default locale; for example "gb" is sent as "GB".
        String countryCode = CommonUtils.getCountryCode(activity).toUpperCase();
        boolean hasInstallGc = DeviceInfo.promoRules.hasInstallGc(activity);
        Log.d(className, "start, campaign("+utmCampaign+"), source("+utmSource+"), medium("+utmMedium+"), countryCode("+countryCode+"), hasGc("+hasInstallGc+")");

        // The category field is 1 when AppPrefs marks the device as a tester and 0 otherwise. The
        // literal 0 after the version code is sent under the nolog key.
        Call<UserRegisterV4Result> call = service
                .getResult(
                        (AppPrefs.isMarkAsTester(activity) ? 1 : 0),
                        ViewUtils.getPackageName(activity),
                        ViewUtils.getVersionCode(),
                        0,
                        utmCampaign,
                        utmSource,
                        utmMedium,
                        countryCode,
                        hasInstallGc
                );

        call.enqueue(new RetryCallback<UserRegisterV4Result>(activity, call, true) {
            @Override
            public void onFailure(Call<UserRegisterV4Result> call, Throwable t) {
                // Logged twice, once to the debug log and once through ViewUtils; super.onFailure
                // runs last.
                Log.d("coffee", "register failure, message = " + t.getMessage());
                ViewUtils.logException(new Exception(t.getMessage()));

                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<UserRegisterV4Result> call, Response<UserRegisterV4Result> response) {
                try {

                    if (response.isSuccessful()) {
                        // Only a 2xx response reaches the register handler.
                        activity.onRegisterResult(response.body());
                    }

                } catch (IllegalStateException e) {
                    Log.d("coffee", "illigal state exception, message = " + e.getMessage());
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // Forwarded after any exception has been logged, so the parent callback sees every
                // response.
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                if (finishTask != null) {
                    // A null finishTask is skipped.
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = UserRegisterV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/register_v4")
        Call<UserRegisterV4Result> getResult(
                @Field("category") int category,
                @Field("package_name") String packageName,
                @Field("version") int version,
                @Field("nolog") int nolog,
                @Field("utm_campaign") String utmCampaign,
                @Field("utm_source") String utmSource,
                @Field("utm_medium") String utmMedium,
                @Field("country_code") String countryCode,
                @Field("has_install_gc") Boolean hasInstallGc
        );
    }
}
