/*
 * Tells the server to start the given contest and passes its reply to the contest fragment through
 * onContestStarted. beforeTask runs first, and doneTask runs in finally whether or not the call
 * succeeds; both run on the main thread.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestFragment
import app.fennetia.sdk.result.ContestStartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestStartControl {
    private val TAG = "app.fennetia.sdk.control.ContestStartControl"

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        beforeTask: Task?,
        doneTask: Task?,
        contestId: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            beforeTask?.run()
            val r = retrofit.create(Service::class.java)
            r.getResult(contestId).let {
                fragment.onContestStarted(it)
            }

        } catch (e: Exception) {
            // Failures are only logged, and onContestStarted is not called, so the fragment
            // receives nothing when a start fails.
            ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
            doneTask?.run()
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("quiz/start_contest")
        suspend fun getResult(@Field("contest_id") contestId: Int): ContestStartResult
    }
}
