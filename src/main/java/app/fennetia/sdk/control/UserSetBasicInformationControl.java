/*
 * Saves a nickname, gender and age to the server. On a successful HTTP response it checks the
 * body's status: "SUCCESS" stores a flag and the result in AppPrefs and refreshes the individual
 * page cover, while any other status may show a dialog depending on the returned errors. Whatever
 * the status, an IndividualPageV4Fragment passed in is then told the save has finished.
 * setBasicInformationWithoutAdapter forwards to the main method with a null adapter.
 */
package app.fennetia.sdk.control;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.DialogFactory2;
import app.fennetia.sdk.quiz.IndividualPageV4Fragment;
import app.fennetia.sdk.result.UserSetBasicInformationResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserSetBasicInformationControl {
    public static void setBasicInformation(final MainPageV4Activity activity, final Fragment fragment, final RecyclerView.Adapter adapter, Retrofit retrofit, Task startTask, final Task finishTask, String nickname, int gender, int age) {
        if (startTask != null) {
            startTask.run();
        }

        Call<UserSetBasicInformationResult> call = retrofit
                .create(Service.class)
                .getResult(
                        nickname,
                        gender,
                        age
                );

        call.enqueue(new RetryCallback<UserSetBasicInformationResult>(activity, call) {
            @Override
            public void onResponse(Call<UserSetBasicInformationResult> call, Response<UserSetBasicInformationResult> response) {
                try {
                    if (response.isSuccessful()) {
                        // Only the exact, case-sensitive status "SUCCESS" takes this branch; any
                        // other value takes the error branch.
                        if (response.body().getStatus().equals("SUCCESS")) {
                            // Marks basic information as set and stores the returned result, so
                            // later AppPrefs reads see the new values.
                            AppPrefs.setIsSetBasicInformation(activity, true);
                            AppPrefs.saveBasicInformationResult(activity, response.body());
                            if(activity instanceof MainPageV4Activity) {
                                // The cover is refreshed through the activity's own
                                // individualFragment field, separately from the fragment
                                // parameter.
                                IndividualPageV4Fragment individualFragment = activity.individualFragment;
                                individualFragment.refreshCover();
                            }
                        } else {
                            // A bad nickname takes priority: the intro dialog appears when
                            // getBad_nickname is non-null. The welcome-back dialog appears only
                            // when it is null and the duplicated flag is set; with neither,
                            // nothing is shown.
                            if(response.body().getErrors() != null) {
                                if(response.body().getErrors().getBad_nickname() != null) {
                                    DialogFactory2.createIntroDialog(activity).show();
                                } else if(response.body().getErrors().isDuplicated_nickname()) {
                                    DialogFactory2.createWelcomeBackDialog(activity).show();
                                }
                            }
                        }
                        // This runs after both branches, so the fragment is notified on failure
                        // statuses too; a null fragment or one of another type is skipped.
                        if (fragment != null) {
                            if (fragment instanceof IndividualPageV4Fragment) {
                                ((IndividualPageV4Fragment) fragment).onBasicInformationSaved(response.body());
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.logException(new Exception(className + " start. " + e.getMessage()));
                }

                // Forwarded after the try block so the parent callback handles every response.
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

    /**
     * Sends the same request with the same handling as setBasicInformation, passing null for the
     * adapter.
     */
    public static void setBasicInformationWithoutAdapter(MainPageV4Activity activity, Fragment fragment, Retrofit retrofit, Task startTask, final Task finishTask, String nickname, int gender, int age) {
        setBasicInformation(activity, fragment, null, retrofit, startTask, finishTask, nickname, gender, age);
    }

    private static final String className = UserSetBasicInformationControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/set_basic_information")
        Call<UserSetBasicInformationResult> getResult(
                @Field("nickname") String nickname,
                @Field("gender") int gender,
                @Field("age") int age
        );
    }
}
