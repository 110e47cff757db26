/*
 * Loads the friend list from the server and passes it to the activity's combatController for
 * processing. beforeTask runs before the request and doneTask after it on every path, both on the
 * main thread, and any failure is only logged.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.GetFriendListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.POST

object GetFriendListControl {
    private val TAG = "app.fennetia.sdk.control.GetFriendListControl"

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        beforeTask: Task?,
        doneTask: Task?,
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            beforeTask?.run()
            val r = retrofit.create(Service::class.java)
            r.result().let {
                activity.combatController.processFriendList(it)
            }

        } catch (e: Exception) {
            ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
            doneTask?.run()
        }
    }

    private interface Service {
        /**
         * This request is a POST with no form fields, so unlike the other requests here it has no
         * FormUrlEncoded annotation.
         */
        @POST("user/get_friends_list")
        suspend fun result(): GetFriendListResult
    }
}
