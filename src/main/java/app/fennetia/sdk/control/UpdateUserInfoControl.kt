package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UpdateUserInfoResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Posts a single integer user_info value to the server, then passes the parsed result to the
 * caller's callback on the main thread.
 */
object UpdateUserInfoControl {
    private val className = UpdateUserInfoControl::class.java.name

    interface Service {
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("user/update_user_info")
        suspend fun getResult(@retrofit2.http.Field("user_info") info: Int): UpdateUserInfoResult
    }

    fun start(
        activity: MainPageV4Activity,
        before: Task?,
        after: Task?,
        info: Int,
        processResult: (UpdateUserInfoResult) -> Unit
    ) =
        GlobalScope.launch(Dispatchers.Main) {
            try {
                before?.run()
                val retrofit = activity.retrofit
                val service = retrofit.create(Service::class.java)
                val result = service.getResult(info)
                // An exception processResult throws is caught and logged like a request failure.
                processResult(result)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                // Called even when the request or the callback throws, after the logging in the
                // catch block.
                after?.run()
            }
        }
}
