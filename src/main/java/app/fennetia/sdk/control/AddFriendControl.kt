/*
 * Posts a friend code to the server and hands the parsed response to the activity. The call runs
 * in a main-thread coroutine between optional start and finish callbacks.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.AddFriendResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object AddFriendControl {
    private val tag = AddFriendControl::class.java.name

    private interface Service {
        @FormUrlEncoded
        @POST("user/add_friend")
        suspend fun getResult(
            @Field("friend_user_code") friendUserCode: String
        ): AddFriendResult
    }

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        onStart: Task?,
        onFinish: Task?,
        friendUserCode: String
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()

            // The activity gets the result only on success. An exception from the request or from
            // onAddFriendResult is caught and logged, and onFinish still runs from finally.
            val result = retrofit.create(Service::class.java).getResult(friendUserCode)
            activity.onAddFriendResult(result)
        } catch (e: Exception) {
            ViewUtils.logException(Exception(tag + " start. " + e.message))
        } finally {
            onFinish?.run()
        }
    }
}
