/*
 * Sends a form-encoded POST to log/send carrying an event code, a data string and the app version
 * code, with no start or finish hooks. The response body is not read. The callback only logs an
 * IllegalStateException and forwards to the RetryCallback so that its handling still applies.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.LogSendResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LogSendControl {
    public static void sendLog(Activity activity, Retrofit retrofit, int event, String data) {
        // The caller's event number and data are sent unchanged; the version code comes from
        // ViewUtils, not from the caller.
        final Call<LogSendResult> call = retrofit
                .create(Service.class)
                .getResult(
                        event,
                        data,
                        ViewUtils.getVersionCode()
                );

        call.enqueue(new RetryCallback<LogSendResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<LogSendResult> call, Response<LogSendResult> response) {
                try {

                    if (response.isSuccessful()) {

                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // Overrides finish without adding any work, so it behaves the same as the parent.
                super.finish();
            }
        });
    }

    private static final String className = LogSendControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("log/send")
        Call<LogSendResult> getResult(
                @Field("event") int event,
                @Field("data") String data,
                @Field("version") int version
        );
    }
}
