/*
 * Sends the advertising id to the server in a coroutine on the main thread, with optional start
 * and finish callbacks, and discards the response.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ADIDResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ADIDSendControl {
    private val tag = ADIDSendControl::class.java.name

    private interface Service {
        @FormUrlEncoded
        @POST("user/update_adid")
        suspend fun getResult(
            @Field("adid") adid: String
        ): ADIDResult
    }

    fun start(
        retrofit: Retrofit,
        onStart: Task?,
        onFinish: Task?,
        adid: String
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        // onStart runs before the request and onFinish runs in finally, so onFinish runs once
        // whether the call succeeds or throws. Any exception is only logged, prefixed with the
        // object's class name.
        try {
            onStart?.run()

            retrofit.create(Service::class.java).getResult(adid)
        } catch (e: Exception) {
            ViewUtils.logException(Exception(tag + " start. " + e.message))
        } finally {
            onFinish?.run()
        }
    }
}
