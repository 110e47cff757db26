/*
 * Launches a main-thread coroutine that runs the optional before task, builds the read_mail
 * service from the activity's Retrofit instance, suspends for the POST and forwards the result;
 * failures are logged and the after task runs whether or not the request succeeded.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ReadMailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends the read_mail request for one mail and hands the result to the activity's mail
 * controller along with the list position.
 */
object ReadMailConrol {
    private val className = ReadMailConrol::class.java.name

    interface Service {
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("quiz/read_mail")
        suspend fun getResult(@retrofit2.http.Field("mail_id") id: Int): ReadMailResult
    }

    fun start(activity: MainPageV4Activity, before: Task?, after: Task?, mailId: Int, position: Int) =
        GlobalScope.launch(Dispatchers.Main) {
            try {
                before?.run()
                val retrofit = activity.retrofit
                val service = retrofit.create(Service::class.java)
                val result = service.getResult(mailId)
                // position passes through untouched so the controller can tie the result to the
                // list entry it belongs to.
                activity.mailController.onReadMailResult(result, position)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                after?.run()
            }
        }
}
