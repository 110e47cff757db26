/*
 * Fetches announcements from a URL the caller supplies, posting the country code, package name and
 * version code as form fields, and passes a successful body to the activity's announcement
 * handler. The start task runs synchronously before the request is built. The finish task runs
 * from the callback's finish hook, before the RetryCallback's own finish logic. An
 * IllegalStateException raised while the result is delivered is logged rather than propagated.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.AnnouncementGetResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class AnnouncementGetControl {
    public static void getAnnouncement(final MainPageV4Activity activity, final Retrofit retrofit, Task startTask, final Task finishTask, String url) {
        if (startTask != null) {
            startTask.run();
        }

        // The address comes from the url argument through @Url, so it is chosen per call rather
        // than fixed in the interface. The country code is read from AppPrefs at call time.
        final Call<AnnouncementGetResult> call = retrofit
                .create(Service.class)
                .getResult(
                        url,
                        AppPrefs.getCountryCode(activity),
                        ViewUtils.getPackageName(activity),
                        ViewUtils.getVersionCode()
                );

        call.enqueue(new RetryCallback<AnnouncementGetResult>(activity, call, true, true) {
            @Override
            public void onResponse(Call<AnnouncementGetResult> call, Response<AnnouncementGetResult> response) {
                try {

                    if (response.isSuccessful()) {
                        // Only a 2xx response reaches the activity; a non-successful one is still
                        // forwarded to super.onResponse below.
                        activity.onAnnouncementResult(response.body());
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // This runs after the try block, so the parent callback sees every response,
                // whether it was delivered or not. That includes one whose delivery threw
                // IllegalStateException.
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // finishTask is optional; when it is null, only the parent finish runs.
                if (finishTask != null) {
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = AnnouncementGetControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST
        Call<AnnouncementGetResult> getResult(
                @Url String url,
                @Field("country_code") String countryCode,
                @Field("package_name") String packageName,
                @Field("version_code") int versionCode
        );
    }
}
