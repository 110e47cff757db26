/*
 * Declares a form-encoded POST to user/facebook_check that sends only a Facebook access token and
 * returns the check result.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.UserFacebookCheckResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserFacebookCheckControl$Service {
    @FormUrlEncoded
    @POST("user/facebook_check")
    Call<UserFacebookCheckResult> getResult(
            @Field("access_token") String accessToken
    );
}
