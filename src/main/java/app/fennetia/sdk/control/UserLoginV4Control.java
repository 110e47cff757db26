/*
 * Logs in with the stored username and password. The request also carries the package name,
 * version code, attribution, an upper-cased country code and a flag from DeviceInfo.promoRules. A
 * successful result goes to the activity's login handler. The collected attribution values are
 * written to the debug log before sending. Failures are logged through ViewUtils and then passed
 * to the RetryCallback, and optional start and finish tasks bracket the request.
 */
package app.fennetia.sdk.control;

import android.util.Log;

import com.mixerboxlabs.commonlib.CommonUtils;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.games.DeviceInfo;
import app.fennetia.sdk.result.UserLoginV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserLoginV4Control {
    public static void login(MainPageV4Activity activity, Retrofit retrofit, Task startTask, final Task finishTask) {
        if (startTask != null) {
            startTask.run();
        }

        // Credentials come from AppPrefs, not from parameters, so a login started before they are
        // stored sends whatever AppPrefs returns at that moment.
        String username = AppPrefs.getUsername(activity);
        String password = AppPrefs.getPassword(activity);

        Service service = retrofit.create(Service.class);
        String utmCampaign = AppPrefs.getCampaignName(activity);
        String utmSource = AppPrefs.getSourceName(activity);
        String utmMedium = AppPrefs.getMediumName(activity);
        // Upper-casing uses the device's default locale, so a code such as "us" is sent as "US".
        String lang = CommonUtils.getCountryCode(activity).toUpperCase();
        boolean hasInstallGc = DeviceInfo.promoRules.hasInstallGc(activity);
        Log.d(className, "start, campaign("+utmCampaign+"), source("+utmSource+"), medium("+utmMedium+"), countryCode("+lang+"), hasGc("+hasInstallGc+")");

        // The ten values bind to Service.getResult by position; the literal 0 is sent under the
        // nolog key on every login.
        Call<UserLoginV4Result> call = service
                .getResult(
                        username,
                        password,
                        ViewUtils.getPackageName(activity),
                        ViewUtils.getVersionCode(),
                        0,
                        utmCampaign,
                        utmSource,
                        utmMedium,
                        lang,
                        hasInstallGc
                );

        call.enqueue(new RetryCallback<UserLoginV4Result>(activity, call, true) {
            @Override
            public void onFailure(Call<UserLoginV4Result> call, Throwable t) {
                // Only the message text is recorded; super.onFailure below still handles the
                // failure.
                ViewUtils.logException(new Exception(t.getMessage()));

                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<UserLoginV4Result> call, Response<UserLoginV4Result> response) {
                try {

                    if (response.isSuccessful()) {
                        // Only a 2xx response is delivered; an IllegalStateException it raises is
                        // logged with the class name prefix.
                        activity.onLoginResult(response.body());
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // Runs after the try block, so the parent callback sees every response, delivered
                // or not.
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                if (finishTask != null) {
                    // A null finishTask is skipped, and the caller's task runs before the parent
                    // finish.
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = UserLoginV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/login_v4")
        Call<UserLoginV4Result> getResult(
                @Field("username") String username,
                @Field("password") String password,
                @Field("package_name") String packageName,
                @Field("version") int version,
                @Field("nolog") int nolog,
                @Field("utm_campaign") String utmCampaign,
                @Field("utm_source") String utmSource,
                @Field("utm_medium") String utmMedium,
                @Field("country_code") String lang,
                @Field("has_install_gc") Boolean hasInstallGc
        );
    }
}
