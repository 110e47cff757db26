/*
 * Downloads the server list with a GET to a URL stored in AppPrefs, using a Retrofit instance
 * passed in separately for this purpose. A successful body is passed to the activity's server list
 * handler. Optional start and finish tasks run around the RetryCallback.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.GetServerListResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class GetServerListControl {
    public static void getServerList(MainPageV4Activity activity, Retrofit retrofitServerList, Task startTask, final Task finishTask) {
        if (startTask != null) {
            startTask.run();
        }

        // The list URL is read from AppPrefs on every call, so a changed stored URL takes
        // effect on the next fetch.
        Call<GetServerListResult> call = retrofitServerList
                .create(Service.class)
                .getResult(
                        AppPrefs.getServerListUrl(activity)
                );

        call.enqueue(new RetryCallback<GetServerListResult>(activity, call) {
            @Override
            public void onResponse(Call<GetServerListResult> call, Response<GetServerListResult> response) {
                try {

                    if (response.isSuccessful()) {
                        // Only successful responses are delivered. An IllegalStateException thrown
                        // by the handler is logged with the class name prefix, and
                        // super.onResponse still runs afterwards.
                        activity.onServerListResult(response.body());
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // The caller's finish task runs before super.finish, so the caller's cleanup comes
                // ahead of the parent's.
                if (finishTask != null) {
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = GetServerListControl.class.getName();

    private interface Service {
        @GET
        Call<GetServerListResult> getResult(
                @Url String url
        );
    }
}
