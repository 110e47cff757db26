/*
 * Declares a form-encoded POST to rewarded_video/ccr_log_v2 that sends four integer fields and a
 * string. The parameter named type is the one bound to the adunitid key.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.RewardedVideoCcrLogResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface RewardedVideoCcrLogControl$Service {
    @FormUrlEncoded
    @POST("rewarded_video/ccr_log_v2")
    Call<RewardedVideoCcrLogResult> getResult(
            @Field("ccr") int ccr,
            @Field("position") int position,
            @Field("click") int click,
            @Field("version") int version,
            @Field("adunitid") String type
    );
}
