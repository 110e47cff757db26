package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.quiz.IndividualPageV4Fragment;
import app.fennetia.sdk.result.UserGetBasicInformationResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.POST;

public class UserGetBasicInformationV2Control {
    /**
     * The result is delivered to the fragment, not to the activity, so the fragment must still be
     * usable when the response arrives.
     */
    public static void getBasicInformation(Activity activity, IndividualPageV4Fragment fragment, Retrofit retrofit, Task startTask, final Task finishTask) {
        if (startTask != null) {
            startTask.run();
        }

        Call<UserGetBasicInformationResult> call = retrofit
                .create(Service.class)
                .getResult();

        call.enqueue(new RetryCallback<UserGetBasicInformationResult>(activity, call) {
            @Override
            public void onResponse(Call<UserGetBasicInformationResult> call, Response<UserGetBasicInformationResult> response) {
                try {

                    if (response.isSuccessful()) {
                        // An IllegalStateException thrown while showing the dialog is caught and
                        // logged instead of crashing.
                        fragment.showBasicInformationDialog(response.body());
                    }

                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                if (finishTask != null) {
                    finishTask.run();
                }

                super.finish();
            }
        });
    }

    private static final String className = UserGetBasicInformationV2Control.class.getName();

    private interface Service {
        @POST("user/get_basic_information_v2")
        Call<UserGetBasicInformationResult> getResult();
    }
}
