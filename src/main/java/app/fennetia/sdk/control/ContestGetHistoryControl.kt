/*
 * Asks the server for contest history from the given start value and passes the parsed result to
 * the history list fragment. The coroutine runs on the main dispatcher in GlobalScope, so it is
 * not tied to the fragment's lifecycle, and the returned Job is the only handle for cancelling it.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestHistoryListFragment
import app.fennetia.sdk.result.ContestGetHistoryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestGetHistoryControl {
    private val TAG = "app.fennetia.sdk.control.ContestGetHistoryControl"

    fun start(
        fragment: ContestHistoryListFragment,
        retrofit: Retrofit,
        beforeTask: Task?,
        doneTask: Task?,
        start: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            beforeTask?.run()
            val r = retrofit.create(Service::class.java)
            r.getResult(start).let {
                fragment.showHistoryResult(it)
            }

        } catch (e: Exception) {
            // Errors, including any thrown by showHistoryResult, are only logged, so the fragment
            // gets no callback, and doneTask still runs below.
            ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
            doneTask?.run()
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("quiz/get_contest_history")
        suspend fun getResult(@Field("start") start: Int): ContestGetHistoryResult
    }
}
