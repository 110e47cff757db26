/*
 * Logs the user in through the server's Facebook endpoint. Stored credentials and campaign
 * attribution are read from AppPrefs, sent as form fields, and a successful result is passed to
 * the activity's Facebook login handler. A failure is logged through ViewUtils before the
 * RetryCallback's own failure handling runs. Optional start and finish tasks bracket the request,
 * and the finish task runs ahead of the parent finish.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserFacebookLoginV4Control {
    /**
     * Logs in with the Facebook id and token stored in AppPrefs; the campaign, source and
     * medium values are read from preferences at call time.
     */
    public static void loginWithFacebook(MainPageV4Activity activity, Retrofit retrofit, Task startTask, final Task finishTask) {
        if (startTask != null) {
            startTask.run();
        }

        // The id and token are read once, here; if the stored values change while the request is
        // in flight, this call still sends the earlier ones.
        String fbId = AppPrefs.getFacebookId(activity);
        String fbToken = AppPrefs.getFacebookToken(activity);

        Service service = retrofit.create(Service.class);
        String utmCampaign = AppPrefs.getCampaignName(activity);
        String utmSource = AppPrefs.getSourceName(activity);
        String utmMedium = AppPrefs.getMediumName(activity);
        // The seven values bind to Service.getResult by position, so reordering them would send
        // them under the wrong form keys.
        Call<UserFacebookLoginV4Result> call = service
                .getResult(
                        fbId,
                        fbToken,
                        ViewUtils.getPackageName(activity),
                        ViewUtils.getVersionCode(),
                        utmCampaign,
                        utmSource,
                        utmMedium
                );

        call.enqueue(new RetryCallback<UserFacebookLoginV4Result>(activity, call, true) {
            @Override
            public void onFailure(Call<UserFacebookLoginV4Result> call, Throwable t) {
                // Wrapping t's message in a new Exception records its text, but the stack trace is
                // the one from this point, not from t.
                ViewUtils.logException(new Exception(t.getMessage()));

                // super.onFailure runs after logging, so the parent's failure handling still
                // applies.
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<UserFacebookLoginV4Result> call, Response<UserFacebookLoginV4Result> response) {
                try {

                    if (response.isSuccessful()) {
                        // Only a 2xx response reaches the handler; an IllegalStateException it
                        // throws is caught and logged below.
                        activity.onFacebookLoginResult(response.body());
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // Forwarded whatever the status, so the parent callback sees every response.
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

    private static final String className = UserFacebookLoginV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/facebook_login_v4")
        Call<UserFacebookLoginV4Result> getResult(
                @Field("facebook_id") String facebookId,
                @Field("facebook_token") String facebookToken,
                @Field("package_name") String packageName,
                @Field("version") int version,
                @Field("utm_campaign") String utmCampaign,
                @Field("utm_source") String utmSource,
                @Field("utm_medium") String utmMedium
        );
    }
}
