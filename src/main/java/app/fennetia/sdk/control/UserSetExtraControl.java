/*
 * Stores one key/value pair on the server with a form-encoded POST to user/set_extra. There are no
 * start or finish hooks, and the response body is not used. Handling is left to the RetryCallback,
 * apart from logging an IllegalStateException raised while the response is processed.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserSetExtraResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserSetExtraControl {
    public static void setExtra(Activity activity, Retrofit retrofit, String key, String value) {
        // Key and value are sent unchanged; Retrofit leaves a field out of the form when its
        // argument is null.
        final Call<UserSetExtraResult> call = retrofit
                .create(Service.class)
                .getResult(
                        key,
                        value
                );

        call.enqueue(new RetryCallback<UserSetExtraResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<UserSetExtraResult> call, Response<UserSetExtraResult> response) {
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
                // Adds no work, so finishing behaves the same as in the parent.
                super.finish();
            }
        });
    }

    private static final String className = UserSetExtraControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/set_extra")
        Call<UserSetExtraResult> getResult(
                @Field("key") String key,
                @Field("value") String value
        );
    }
}
