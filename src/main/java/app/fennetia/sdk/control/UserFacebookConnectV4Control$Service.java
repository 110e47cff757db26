/*
 * Declares a form-encoded POST to user/facebook_connect_v4 that sends a Facebook access token
 * together with the app's package name and version code.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.UserFacebookConnectV4Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserFacebookConnectV4Control$Service {
    @FormUrlEncoded
    @POST("user/facebook_connect_v4")
    Call<UserFacebookConnectV4Result> getResult(
            @Field("access_token") String accessToken,
            @Field("package_name") String packageName,
            @Field("version") int version
    );
}
