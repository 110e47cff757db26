/*
 * Declares a Retrofit POST to compete/get_list that takes no parameters and returns the list
 * result.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.CompeteGetListResult;

import retrofit2.Call;
import retrofit2.http.POST;

interface CompeteGetListControl$Service {
    @POST("compete/get_list")
    Call<CompeteGetListResult> getResult();
}
