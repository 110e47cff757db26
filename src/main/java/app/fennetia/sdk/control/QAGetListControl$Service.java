/*
 * Declares a form-encoded POST to qa/get_list that takes a category. Retrofit treats the trailing
 * Continuation as a Kotlin suspend call that resumes with the list result.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.QAGetListResult;

import kotlin.coroutines.Continuation;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface QAGetListControl$Service {
    @FormUrlEncoded
    @POST("qa/get_list")
    Object getResult(
            @Field("category") int category,
            Continuation<? super QAGetListResult> continuation
    );
}
