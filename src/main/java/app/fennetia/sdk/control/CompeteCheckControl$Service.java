/*
 * Declares a Retrofit POST to compete/check that sends a caller-built string as the raw request
 * body with a JSON content type header.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.CompeteCheckResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface CompeteCheckControl$Service {
    @Headers({"Content-Type: application/json"})
    @POST("compete/check")
    Call<CompeteCheckResult> getResult(
            @Body String body
    );
}
