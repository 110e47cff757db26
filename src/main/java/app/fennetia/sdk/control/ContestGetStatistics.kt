/*
 * Fetches answer statistics for one contest question, passes them to the contest fragment, and
 * retries on any exception. Each retry is a new coroutine launched through restart with the count
 * raised by one, so the failing attempt ends at once. Only the last attempt runs doneTask, and
 * failTask runs only after every attempt has failed.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestFragment
import app.fennetia.sdk.result.ContestGetStatisticsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestGetStatistics {
    private val TAG = "app.fennetia.sdk.control.ContestGetStatistics"

    private fun restart(fragment: ContestFragment, retrofit: Retrofit, doneTask: Task?, failTask: Task?, contestId: Int, questionId: Int, retryCount: Int) {
        Log.d(TAG, "restart")
        // Passes null for beforeTask, so a retry does not run it again; doneTask runs after the
        // last attempt.
        start(
            fragment,
            retrofit,
            null,
            doneTask,
            failTask,
            contestId,
            questionId,
            retryCount
        )
    }

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        beforeTask: Task?,
        doneTask: Task?,
        failTask: Task?,
        contestId: Int,
        questionId: Int,
        retryCount: Int = 0,
    ) = GlobalScope.launch(Dispatchers.Main) {
        Log.d(TAG, "start")
        // Set once a retry has been launched, so that this attempt's finally block leaves doneTask
        // to the retry.
        var retrying = false
        try {
            beforeTask?.run()
            val r = retrofit.create(Service::class.java)
            r.getResult(contestId, questionId).let {
                // An exception thrown by onStatisticsReceived is also caught below and starts
                // another request.
                fragment.onStatisticsReceived(it)
            }

        } catch (e: Exception) {
            ViewUtils.logException(Exception("$TAG start. ${e.message}"))
            // Retry a few times before giving up and running the fail task
            if(retryCount <= 2) {
                retrying = true
                restart(fragment, retrofit, doneTask, failTask, contestId, questionId, retryCount + 1)
            } else {
                failTask?.run()
            }

        } finally {
            if (!retrying) doneTask?.run()
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("quiz/get_contest_statistics")
        suspend fun getResult(@Field("contest_id") contestId: Int, @Field("question_id") questionId: Int): ContestGetStatisticsResult
    }
}
